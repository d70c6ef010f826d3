package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Executors;

/**
 * Stands in for no service itself: the common part of the stand-ins in this folder. A stand-in
 * answers the HTTP calls of one cloud service from the files of a local folder. It is reached on
 * its own loopback port (listen(), getUrl()) by a connector that takes the service's address as a
 * setting, or through CloudProxy by one that calls the service's public host.
 */
public abstract class StubServer implements HttpHandler, AutoCloseable {
  protected final File root;
  /** The calls received, "METHOD /path?query", in order. */
  public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
  /** Entries per page of a listing: small, so that a listing takes several pages. */
  public int pageSize = 2;
  private HttpServer server;

  protected StubServer(File root) {
    this.root = root;
  }

  /** Serves on a free port of the loopback address. */
  public StubServer listen() throws IOException {
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    server.createContext("/", this);
    server.setExecutor(Executors.newCachedThreadPool());
    server.start();
    return this;
  }

  public String getUrl() {
    return "http://" + InetAddress.getLoopbackAddress().getHostName() + ":" + server.getAddress().getPort();
  }

  @Override
  public void close() {
    if (server != null) {
      server.stop(0);
    }
  }

  @Override
  public final void handle(HttpExchange ex) throws IOException {
    requests.add(ex.getRequestMethod() + " " + ex.getRequestURI());
    try {
      serve(ex);
    } catch (Exception e) {
      send(ex, 500, "text/plain", String.valueOf(e));
    } finally {
      ex.close();
    }
  }

  /** Answers one call. */
  protected abstract void serve(HttpExchange ex) throws Exception;

  /** The file or folder at a path relative to the root ("/" separated), or null outside the root. */
  protected File file(String path) {
    File f = root;
    for (String part : path.split("/")) {
      if (part.equals("..")) {
        return null;
      }
      if (part.length() > 0 && !part.equals(".")) {
        f = new File(f, part);
      }
    }
    return f;
  }

  /** The entries of a folder by name. */
  protected static List<File> children(File dir) {
    File[] files = dir.listFiles();
    List<File> list = new ArrayList<File>(files == null ? List.of() : Arrays.asList(files));
    list.sort((a, b) -> a.getName().compareTo(b.getName()));
    return list;
  }

  /** The path of a file relative to a folder, "/" separated. */
  protected static String relative(File dir, File f) {
    return dir.toPath().relativize(f.toPath()).toString().replace(File.separatorChar, '/');
  }

  /**
   * The keys (paths of files relative to the folder) that start with the prefix, in order; with a
   * delimiter, the keys that have it after the prefix are rolled up into one entry ending with it.
   */
  protected static List<String> keys(File dir, String prefix, String delimiter) {
    java.util.TreeSet<String> entries = new java.util.TreeSet<String>();
    List<File> pending = new ArrayList<File>(children(dir));
    while (!pending.isEmpty()) {
      File f = pending.remove(0);
      if (f.isDirectory()) {
        pending.addAll(children(f));
        continue;
      }
      String key = relative(dir, f);
      if (key.startsWith(prefix)) {
        int d = delimiter.length() == 0 ? -1 : key.indexOf(delimiter, prefix.length());
        entries.add(d < 0 ? key : key.substring(0, d + delimiter.length()));
      }
    }
    return new ArrayList<String>(entries);
  }

  private final List<String> ids = Collections.synchronizedList(new ArrayList<String>());

  /** A stable id for a path relative to the root, as the services that address items by id give. */
  protected String idOf(String path) {
    synchronized (ids) {
      if (!ids.contains(path)) {
        ids.add(path);
      }
      return "id" + (1000 + ids.indexOf(path));
    }
  }

  /** The path of an id given by idOf, or null. */
  protected String pathOf(String id) {
    try {
      return ids.get(Integer.parseInt(id.substring(2)) - 1000);
    } catch (RuntimeException e) {
      return null;
    }
  }

  /** The file or folder at a path relative to the root, matching names without regard to case, or null. */
  protected File find(String path) {
    File f = root;
    for (String part : path.split("/")) {
      if (part.length() == 0) {
        continue;
      }
      File next = null;
      for (File c : children(f)) {
        if (c.getName().equalsIgnoreCase(part)) {
          next = c;
        }
      }
      if (next == null) {
        return null;
      }
      f = next;
    }
    return f;
  }

  /** The decoded query parameters of the call. */
  protected static Map<String, String> query(HttpExchange ex) {
    Map<String, String> q = new LinkedHashMap<String, String>();
    String raw = ex.getRequestURI().getRawQuery();
    if (raw != null) {
      for (String pair : raw.split("&")) {
        int eq = pair.indexOf('=');
        q.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
      }
    }
    return q;
  }

  protected static String decode(String s) {
    return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
  }

  protected static String body(HttpExchange ex) throws IOException {
    return new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
  }

  protected static String header(HttpExchange ex, String name) {
    String v = ex.getRequestHeaders().getFirst(name);
    return v == null ? "" : v;
  }

  /** The host the call was sent to, without the port. */
  protected static String host(HttpExchange ex) {
    String h = header(ex, "Host");
    int colon = h.lastIndexOf(':');
    return colon > 0 && h.indexOf(']') < colon ? h.substring(0, colon) : h;
  }

  protected static void send(HttpExchange ex, int status, String contentType, String body) throws IOException {
    send(ex, status, contentType, body.getBytes(StandardCharsets.UTF_8));
  }

  protected static void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
    if (contentType != null) {
      ex.getResponseHeaders().set("Content-Type", contentType);
    }
    boolean head = ex.getRequestMethod().equals("HEAD");
    ex.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
    if (!head) {
      try (OutputStream out = ex.getResponseBody()) {
        out.write(body);
      }
    }
  }

  /** Sends a file, or the part of it named by a Range (or x-ms-range) header "bytes=first-last". */
  protected static void sendFile(HttpExchange ex, File f) throws IOException {
    String range = header(ex, "Range").length() > 0 ? header(ex, "Range") : header(ex, "x-ms-range");
    long first = 0;
    long last = f.length() - 1;
    int status = 200;
    if (range.startsWith("bytes=")) {
      String[] r = range.substring(6).split("-", -1);
      first = Long.parseLong(r[0]);
      last = r[1].length() == 0 ? last : Math.min(last, Long.parseLong(r[1]));
      status = 206;
      ex.getResponseHeaders().set("Content-Range", "bytes " + first + "-" + last + "/" + f.length());
    }
    byte[] data = new byte[(int) Math.max(0, last - first + 1)];
    try (RandomAccessFile in = new RandomAccessFile(f, "r")) {
      in.seek(first);
      in.readFully(data);
    }
    ex.getResponseHeaders().set("Last-Modified", rfc1123(f.lastModified()));
    send(ex, status, "application/octet-stream", data);
  }

  protected static String iso(long millis) {
    SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    f.setTimeZone(TimeZone.getTimeZone("UTC"));
    return f.format(new Date(millis));
  }

  protected static String rfc1123(long millis) {
    SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
    f.setTimeZone(TimeZone.getTimeZone("GMT"));
    return f.format(new Date(millis));
  }

  /** A JSON string literal. */
  protected static String json(String s) {
    StringBuilder sb = new StringBuilder("\"");
    for (char c : s.toCharArray()) {
      if (c == '"' || c == '\\') {
        sb.append('\\').append(c);
      } else if (c < 0x20) {
        sb.append(String.format("\\u%04x", (int) c));
      } else {
        sb.append(c);
      }
    }
    return sb.append('"').toString();
  }

  /** The value of a string member of a flat JSON request body, or null. */
  protected static String jsonMember(String body, String name) {
    java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"" + name + "\"\\s*:\\s*(\"((?:[^\"\\\\]|\\\\.)*)\"|true|false)").matcher(body);
    if (!m.find()) {
      return null;
    }
    return m.group(2) == null ? m.group(1) : m.group(2).replace("\\/", "/").replace("\\\"", "\"").replace("\\\\", "\\");
  }

  protected static String xml(String s) {
    return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }
}
