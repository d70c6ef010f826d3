package RenvaLin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * FTP servers (ftp://host:port/path): logs in with User and Password (anonymous without),
 * lists folders with MLSD (NLST when the server lacks it) and downloads with RETR, over
 * passive data connections. FtpsStorage adds TLS.
 */
public class FtpStorage implements FileSystemSession {
  protected final StorageRequest request;
  protected final StorageContext context;
  private Socket control;
  private BufferedReader reader;
  private OutputStream writer;
  private volatile Socket data;

  public FtpStorage(StorageRequest request, StorageContext context) {
    this.request = request;
    this.context = context;
  }

  public static StorageType[] supportedTypes() {
    return new StorageType[] { StorageType.FTP };
  }

  protected int defaultPort() {
    return 21;
  }

  /** Turns a plain socket into the one used (FtpsStorage wraps it in TLS). */
  protected Socket secure(Socket socket, String host, int port) throws IOException {
    return socket;
  }

  /** Called after the greeting, before logging in. */
  protected void beforeLogin() throws IOException, ProviderException {
  }

  /** Called once logged in. */
  protected void afterLogin() throws IOException, ProviderException {
  }

  private int timeoutMillis() throws ProviderException {
    return StorageProvider.create(request.getSettings()).getTimeout() * 1000;
  }

  protected String host() throws ProviderException {
    String host = request.getParameter("host");
    if (StringUtil.isEmpty(host)) {
      throw new ValidationException("The FTP server is missing from the URI (ftp://server:port/path).");
    }
    return host;
  }

  protected synchronized void connect() throws ProviderException {
    if (control != null) {
      return;
    }
    try {
      String host = host();
      int port = StringUtil.toInt(request.getParameter("port"), defaultPort());
      open(connectTo(host, port));
      expect(reply(), 2);
      beforeLogin();
      String user = StringUtil.defaultIfEmpty(request.getProperty("User"), StringUtil.defaultIfEmpty(request.getConnectionProperty("User"), "anonymous"));
      String password = StringUtil.defaultIfEmpty(request.getProperty("Password"), StringUtil.defaultIfEmpty(request.getConnectionProperty("Password"), ""));
      String r = command("USER " + user);
      if (r.startsWith("3")) {
        r = command("PASS " + password);
      }
      expect(r, 2);
      afterLogin();
      expect(command("TYPE I"), 2);
    } catch (IOException e) {
      close();
      throw new ProviderException("500", "Connecting to the FTP server failed: " + e.getMessage(), e);
    }
  }

  /** Uses the socket as the control connection. */
  protected void open(Socket s) throws IOException {
    control = s;
    reader = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
    writer = s.getOutputStream();
  }

  protected Socket getControl() {
    return control;
  }

  /** Reads a reply, with the lines of a multi-line reply; returns its last line. */
  protected String reply() throws IOException {
    String line = reader.readLine();
    if (line == null) {
      throw new IOException("The FTP server closed the connection.");
    }
    if (line.length() > 3 && line.charAt(3) == '-') {
      String code = line.substring(0, 3) + " ";
      while (line != null && !line.startsWith(code)) {
        line = reader.readLine();
      }
      if (line == null) {
        throw new IOException("The FTP server closed the connection.");
      }
    }
    return line;
  }

  protected String command(String cmd) throws IOException {
    writer.write((cmd + "\r\n").getBytes(StandardCharsets.UTF_8));
    writer.flush();
    return reply();
  }

  protected static void expect(String reply, int kind) throws IOException {
    if (reply.length() == 0 || reply.charAt(0) - '0' != kind) {
      throw new IOException("The FTP server answered: " + reply);
    }
  }

  /** Opens a passive data connection (EPSV, or PASV). */
  private Socket passive() throws IOException, ProviderException {
    String host = control.getInetAddress().getHostAddress();
    int port;
    String r = command("EPSV");
    if (r.startsWith("229")) {
      String inner = r.substring(r.indexOf('(') + 1, r.lastIndexOf(')'));
      port = Integer.parseInt(inner.replaceAll("[^0-9]", ""));
    } else {
      r = command("PASV");
      expect(r, 2);
      String[] n = r.substring(r.indexOf('(') + 1, r.lastIndexOf(')')).split(",");
      port = Integer.parseInt(n[4].trim()) * 256 + Integer.parseInt(n[5].trim());
    }
    return connectTo(host, port);
  }

  /** A socket connected to host:port with the timeout; closed again when the connect fails. */
  private Socket connectTo(String host, int port) throws IOException, ProviderException {
    Socket s = new Socket();
    try {
      s.connect(new InetSocketAddress(host, port), timeoutMillis());
    } catch (IOException e) {
      s.close();
      throw e;
    }
    s.setSoTimeout(timeoutMillis());
    return s;
  }

  /** Runs a command that transfers over a data connection; the reader gets its stream. */
  private void transfer(String cmd, DataReader consumer) throws IOException, ProviderException {
    Socket raw = passive();
    String r = command(cmd);
    if (!r.startsWith("1")) {
      raw.close();
      throw new IOException("The FTP server answered: " + r);
    }
    data = secure(raw, host(), raw.getPort());
    boolean done = false;
    try (InputStream in = data.getInputStream()) {
      consumer.read(in);
      done = true;
    } finally {
      data.close();
      data = null;
      if (!done) {
        try {
          reply();
        } catch (IOException ignored) {
        }
      }
    }
    expect(reply(), 2);
  }

  private interface DataReader {
    void read(InputStream in) throws IOException;
  }

  private static String folderPath(String path) {
    String p = PathStorage.cleanPath(path);
    return p.length() == 0 ? "/" : p.startsWith("/") ? p : "/" + p;
  }

  @Override
  public FileList list(FileEntry2 dir) throws ProviderException {
    connect();
    final FileList result = ConnectionStrings.createFileFilter(request);
    final String folder = folderPath(dir.getPath());
    final String prefix = folder.endsWith("/") ? folder : folder + "/";
    final StringBuilder text = new StringBuilder();
    try {
      boolean mlsd = true;
      try {
        transfer("MLSD " + folder, in -> text.append(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
      } catch (IOException e) {
        if (!e.getMessage().contains("50")) {
          throw e;
        }
        mlsd = false;
        transfer("NLST " + folder, in -> text.append(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
      }
      for (String line : text.toString().split("\r?\n")) {
        if (line.trim().length() == 0) {
          continue;
        }
        if (mlsd) {
          int space = line.indexOf(' ');
          String facts = line.substring(0, Math.max(space, 0)).toLowerCase();
          String name = line.substring(space + 1);
          if (facts.contains("type=cdir") || facts.contains("type=pdir")) {
            continue;
          }
          boolean isDir = facts.contains("type=dir");
          long modified = -1L;
          int m = facts.indexOf("modify=");
          if (m >= 0) {
            String v = facts.substring(m + 7, facts.indexOf(';', m) < 0 ? facts.length() : facts.indexOf(';', m));
            try {
              java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyyMMddHHmmss");
              f.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
              modified = f.parse(v.length() > 14 ? v.substring(0, 14) : v).getTime();
            } catch (java.text.ParseException ignored) {
            }
          }
          result.add(new FileEntry2(request.getStorageType(), prefix + name + (isDir ? "/" : ""), name, !isDir, modified));
        } else {
          String name = FileEntry2.nameOf(line.trim());
          result.add(new FileEntry2(request.getStorageType(), prefix + name, name, name.contains("."), -1L));
        }
      }
    } catch (IOException e) {
      throw new ProviderException("500", "Listing '" + folder + "' on the FTP server failed: " + e.getMessage(), e);
    }
    return result;
  }

  @Override
  public void download(FileEntry2 file) throws ProviderException {
    connect();
    String path = folderPath(file.getPath());
    try {
      context.beginTransfer();
      transfer("RETR " + path, in -> context.copy(in));
      context.complete();
    } catch (IOException e) {
      throw new ProviderException("500", "Downloading '" + path + "' from the FTP server failed: " + e.getMessage(), e);
    }
  }

  @Override
  public void cancel() {
    context.cancel();
    Socket d = data;
    if (d != null) {
      try {
        d.close();
      } catch (IOException ignored) {
      }
    }
  }

  @Override
  public synchronized void close() {
    if (control != null) {
      try {
        command("QUIT");
      } catch (IOException ignored) {
      }
      try {
        control.close();
      } catch (IOException ignored) {
      }
      control = null;
    }
  }
}
