package stubs;

import com.sun.net.httpserver.HttpExchange;
import java.io.File;
import java.net.InetAddress;
import java.util.Map;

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
  private final File trustStore;
  private TlsFront front;

  public LicenseServerStub(File workDir) {
    super(workDir);
    this.trustStore = new File(workDir, "licenseserver.p12");
  }

  /** Makes the certificate and starts the TLS server and the proxy on free loopback ports. */
  public LicenseServerStub start() throws Exception {
    front = new TlsFront(trustStore, this, head -> head.toLowerCase().startsWith("connect " + HOST + ":443 "), "502 Bad Gateway",
        "-alias", "license", "-dname", "CN=" + HOST, "-ext", "SAN=dns:" + HOST);
    return this;
  }

  /** The JVM system properties that send HTTPS calls to this stand-in and make its certificate trusted. */
  public String[] systemProperties() {
    return new String[] { "-Dhttps.proxyHost=" + InetAddress.getLoopbackAddress().getHostAddress(),
        "-Dhttps.proxyPort=" + front.getProxyPort(), "-Djavax.net.ssl.trustStore=" + trustStore.getPath(),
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

  @Override
  public void close() {
    if (front != null) {
      front.close();
    }
  }
}
