package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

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
  private final ExecutorService threads = Executors.newCachedThreadPool();
  private final HttpsServer tls;
  private final ServerSocket proxy;
  private final String thumbprint;

  public CloudProxy(File workDir) throws Exception {
    File store = new File(workDir, "cloudproxy.p12");
    store.delete();
    Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "stub",
        "-keyalg", "RSA", "-keysize", "2048", "-validity", "2", "-dname", "CN=cloud-stub", "-storetype", "PKCS12",
        "-keystore", store.getPath(), "-storepass", "changeit", "-keypass", "changeit").redirectErrorStream(true).start();
    String out = new String(keytool.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    if (keytool.waitFor() != 0) {
      throw new IOException("keytool failed: " + out);
    }
    KeyStore ks = KeyStore.getInstance("PKCS12");
    try (InputStream in = new FileInputStream(store)) {
      ks.load(in, "changeit".toCharArray());
    }
    StringBuilder hex = new StringBuilder();
    for (byte b : MessageDigest.getInstance("SHA-256").digest(ks.getCertificate("stub").getEncoded())) {
      hex.append(String.format("%02x", b & 0xff));
    }
    thumbprint = hex.toString();
    KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    kmf.init(ks, "changeit".toCharArray());
    SSLContext context = SSLContext.getInstance("TLS");
    context.init(kmf.getKeyManagers(), null, null);
    tls = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    tls.setHttpsConfigurator(new HttpsConfigurator(context));
    tls.createContext("/", this::dispatch);
    tls.setExecutor(threads);
    tls.start();
    proxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
    threads.execute(this::accept);
  }

  /** Sends the calls to a host ("graph.microsoft.com", or "*.wasabisys.com" for its subdomains) to a stand-in. */
  public CloudProxy route(String host, StubServer stub) {
    routes.put(host.toLowerCase(), stub);
    return this;
  }

  /** The connection properties that send a connection's HTTP calls through the proxy. */
  public String connectionProperties() {
    return "ProxyServer=" + InetAddress.getLoopbackAddress().getHostName() + ";ProxyPort=" + proxy.getLocalPort()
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

  private void accept() {
    while (!proxy.isClosed()) {
      try {
        Socket client = proxy.accept();
        threads.execute(() -> tunnel(client));
      } catch (IOException e) {
        return;
      }
    }
  }

  /** Reads the CONNECT request of a client and joins it to the TLS server. */
  private void tunnel(Socket client) {
    try (Socket c = client) {
      InputStream in = c.getInputStream();
      ByteArrayOutputStream head = new ByteArrayOutputStream();
      while (!head.toString(StandardCharsets.ISO_8859_1).endsWith("\r\n\r\n")) {
        int b = in.read();
        if (b < 0) {
          return;
        }
        head.write(b);
      }
      OutputStream out = c.getOutputStream();
      if (!head.toString(StandardCharsets.ISO_8859_1).startsWith("CONNECT ")) {
        out.write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
        return;
      }
      try (Socket server = new Socket(InetAddress.getLoopbackAddress(), tls.getAddress().getPort())) {
        out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
        threads.execute(() -> pump(server, c));
        pump(c, server);
      }
    } catch (IOException e) {
      // the client went away
    }
  }

  private static void pump(Socket from, Socket to) {
    try {
      from.getInputStream().transferTo(to.getOutputStream());
      to.shutdownOutput();
    } catch (IOException e) {
      // the other side closed
    }
  }

  @Override
  public void close() throws IOException {
    proxy.close();
    tls.stop(0);
    threads.shutdownNow();
  }
}
