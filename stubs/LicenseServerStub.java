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
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stands in for the licence server license.vendor.example, which the driver's licence installer
 * (LicenseFileWriter) asks for a trial licence or the licence of a product key with
 * GET https://license.vendor.example/lic/?prod=...&nodeid=...&bld=...; a localized edition asks
 * under /&lt;lang&gt;/lic/. It issues no licence: every request is refused with a text that does
 * not start with REGEDIT4 (the start of a licence), with HTTP status 200 as the server answers a
 * refused request, or with the status set in refusalStatus.
 *
 * It is reached as the real server is, by its name over TLS, through an HTTP proxy on the
 * loopback address that tunnels CONNECT to a TLS server of its own: a JVM started with
 * systemProperties() (https.proxyHost, https.proxyPort and javax.net.ssl.trustStore) sends its
 * HTTPS calls there and trusts its certificate, which is made for license.vendor.example by the
 * JDK's keytool and trusted by nothing else.
 */
public class LicenseServerStub extends StubServer {
  public static final String HOST = "license.vendor.example";

  /** The HTTP status of a refusal. */
  public int refusalStatus = 200;
  private final ExecutorService threads = Executors.newCachedThreadPool();
  private final File trustStore;
  private HttpsServer tls;
  private ServerSocket proxy;

  public LicenseServerStub(File workDir) {
    super(workDir);
    this.trustStore = new File(workDir, "licenseserver.p12");
  }

  /** Makes the certificate and starts the TLS server and the proxy on free loopback ports. */
  public LicenseServerStub start() throws Exception {
    trustStore.delete();
    Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "license",
        "-keyalg", "RSA", "-keysize", "2048", "-validity", "2", "-dname", "CN=" + HOST, "-ext", "SAN=dns:" + HOST,
        "-storetype", "PKCS12", "-keystore", trustStore.getPath(), "-storepass", "changeit", "-keypass", "changeit")
        .redirectErrorStream(true).start();
    String out = new String(keytool.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    if (keytool.waitFor() != 0) {
      throw new IOException("keytool failed: " + out);
    }
    KeyStore ks = KeyStore.getInstance("PKCS12");
    try (InputStream in = new FileInputStream(trustStore)) {
      ks.load(in, "changeit".toCharArray());
    }
    KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    kmf.init(ks, "changeit".toCharArray());
    SSLContext context = SSLContext.getInstance("TLS");
    context.init(kmf.getKeyManagers(), null, null);
    tls = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    tls.setHttpsConfigurator(new HttpsConfigurator(context));
    tls.createContext("/", this);
    tls.setExecutor(threads);
    tls.start();
    proxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
    threads.execute(this::accept);
    return this;
  }

  /** The JVM system properties that send HTTPS calls to this stand-in and make its certificate trusted. */
  public String[] systemProperties() {
    return new String[] { "-Dhttps.proxyHost=" + InetAddress.getLoopbackAddress().getHostAddress(),
        "-Dhttps.proxyPort=" + proxy.getLocalPort(), "-Djavax.net.ssl.trustStore=" + trustStore.getPath(),
        "-Djavax.net.ssl.trustStorePassword=changeit", "-Djavax.net.ssl.trustStoreType=PKCS12" };
  }

  @Override
  protected void serve(HttpExchange ex) throws Exception {
    String path = ex.getRequestURI().getPath();
    Map<String, String> q = query(ex);
    if (!HOST.equalsIgnoreCase(host(ex)) || !path.matches("(/[a-z]{2})?/lic/") || !q.containsKey("prod")) {
      send(ex, 404, "text/plain", "Not found: " + path);
      return;
    }
    String reason;
    if (q.containsKey("sno")) {
      reason = "The product key " + q.get("sno") + " is not valid for " + q.get("prod") + ".";
    } else {
      reason = "No trial licence of " + q.get("prod") + " can be issued for the node " + q.get("nodeid") + ".";
    }
    send(ex, refusalStatus, "text/plain", "ERROR: " + reason);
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

  /** Answers a CONNECT to the licence server's port 443 with a tunnel to the TLS server. */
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
      if (!head.toString(StandardCharsets.ISO_8859_1).toLowerCase().startsWith("connect " + HOST + ":443 ")) {
        out.write("HTTP/1.1 502 Bad Gateway\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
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
  public void close() {
    try {
      if (proxy != null) {
        proxy.close();
      }
    } catch (IOException e) {
      // already closed
    }
    if (tls != null) {
      tls.stop(0);
    }
    threads.shutdownNow();
  }
}
