package stubs;

import com.sun.net.httpserver.HttpHandler;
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
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The front of the stand-ins that are reached as public HTTPS hosts: a TLS server on the loopback
 * address whose self-signed certificate the JDK's keytool makes (into a PKCS12 store, password
 * changeit), and an HTTP proxy on loopback that answers a CONNECT it accepts with a tunnel to that
 * server and any other request with the refusal status line.
 */
public class TlsFront implements AutoCloseable {
  private final ExecutorService threads = Executors.newCachedThreadPool();
  private final HttpsServer tls;
  private final ServerSocket proxy;
  private final Certificate certificate;

  /** keytool: the -genkeypair options beside the key and the store (alias, -dname, -ext...). */
  public TlsFront(File store, HttpHandler handler, Predicate<String> accepts, String refusal, String... keytool) throws Exception {
    store.delete();
    List<String> command = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
        "-keyalg", "RSA", "-keysize", "2048", "-validity", "2", "-storetype", "PKCS12", "-keystore", store.getPath(),
        "-storepass", "changeit", "-keypass", "changeit"));
    command.addAll(Arrays.asList(keytool));
    Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
    String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    if (p.waitFor() != 0) {
      throw new IOException("keytool failed: " + out);
    }
    KeyStore ks = KeyStore.getInstance("PKCS12");
    try (InputStream in = new FileInputStream(store)) {
      ks.load(in, "changeit".toCharArray());
    }
    certificate = ks.getCertificate(ks.aliases().nextElement());
    KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    kmf.init(ks, "changeit".toCharArray());
    SSLContext context = SSLContext.getInstance("TLS");
    context.init(kmf.getKeyManagers(), null, null);
    tls = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    tls.setHttpsConfigurator(new HttpsConfigurator(context));
    tls.createContext("/", handler);
    tls.setExecutor(threads);
    tls.start();
    proxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
    threads.execute(() -> {
      while (!proxy.isClosed()) {
        try {
          Socket client = proxy.accept();
          threads.execute(() -> tunnel(client, accepts, refusal));
        } catch (IOException e) {
          return;
        }
      }
    });
  }

  public Certificate getCertificate() {
    return certificate;
  }

  public int getProxyPort() {
    return proxy.getLocalPort();
  }

  /** Reads the request head of a client and joins a CONNECT that accepts takes to the TLS server. */
  private void tunnel(Socket client, Predicate<String> accepts, String refusal) {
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
      if (!accepts.test(head.toString(StandardCharsets.ISO_8859_1))) {
        out.write(("HTTP/1.1 " + refusal + "\r\nContent-Length: 0\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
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
      proxy.close();
    } catch (IOException e) {
      // already closed
    }
    tls.stop(0);
    threads.shutdownNow();
  }
}
