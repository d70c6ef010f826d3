package stubs;

import com.sun.net.httpserver.HttpExchange;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stands in for the route from the connectors to the public hosts of the cloud services
 * (graph.microsoft.com, api.dropboxapi.com, *.blob.core.windows.net, ...): an HTTP proxy on the
 * loopback address that answers CONNECT with a tunnel to a TLS server of its own, which hands
 * each call to the stand-in routed for its Host. Its certificate is self-signed, made with the
 * JDK's keytool. A connection reaches it with the catalogue's ProxyServer and ProxyPort and
 * accepts its certificate with SSLServerCert (connectionProperties() gives the three).
 */
public class CloudProxy implements AutoCloseable {
  private final Map<String, StubServer> routes = new LinkedHashMap<String, StubServer>();
  private final TlsFront front;
  private final String thumbprint;

  public CloudProxy(File workDir) throws Exception {
    front = new TlsFront(new File(workDir, "cloudproxy.p12"), this::dispatch, head -> head.startsWith("CONNECT "),
        "405 Method Not Allowed", "-alias", "stub", "-dname", "CN=cloud-stub");
    StringBuilder hex = new StringBuilder();
    for (byte b : MessageDigest.getInstance("SHA-256").digest(front.getCertificate().getEncoded())) {
      hex.append(String.format("%02x", b & 0xff));
    }
    thumbprint = hex.toString();
  }

  /** Sends the calls to a host ("graph.microsoft.com", or "*.wasabisys.com" for its subdomains) to a stand-in. */
  public CloudProxy route(String host, StubServer stub) {
    routes.put(host.toLowerCase(), stub);
    return this;
  }

  /** The connection properties that send a connection's HTTP calls through the proxy. */
  public String connectionProperties() {
    return "ProxyServer=" + InetAddress.getLoopbackAddress().getHostName() + ";ProxyPort=" + front.getProxyPort()
        + ";SSLServerCert=" + thumbprint;
  }

  private void dispatch(HttpExchange ex) throws IOException {
    String host = StubServer.host(ex).toLowerCase();
    for (Map.Entry<String, StubServer> r : routes.entrySet()) {
      String h = r.getKey();
      if (h.equals(host) || (h.startsWith("*.") && host.endsWith(h.substring(1)))) {
        r.getValue().handle(ex);
        return;
      }
    }
    StubServer.send(ex, 502, "text/plain", "No stand-in for the host " + host);
    ex.close();
  }

  @Override
  public void close() throws IOException {
    front.close();
  }
}
