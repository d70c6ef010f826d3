package RenvaLin;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The MySQL wire-protocol server of a remote connection: the workbook is served as a database of
 * that name (with INFORMATION_SCHEMA and mysql beside it) to MySQL clients that sign in with the
 * connection's account. open() listens at "mysql://host:port" (127.0.0.1 and 3306 by default; port 0
 * takes a free one); each client gets a session of its own.
 *
 * java -cp ... RenvaLin.MySqlProtocol [host:]port "URI=/path/book.xlsx;User=app;Password=secret"
 */
class MySqlProtocol extends Protocol implements ErrorListener {
  public static final String DEFAULT_VERSION = "5.7.99-ExcelRemoting";

  public final ProtocolOptions settings = new ProtocolOptions();
  public final AccessControl accessControl = new AccessControl();
  private final ServerDatabaseList metadata = new ServerDatabaseList();
  private final SchemaProvider schemaProvider = new InformationSchemaTables();
  private final ProviderRouter router = new ProviderRouter();
  private final AtomicInteger ids = new AtomicInteger();
  private final List<ServerSession> sessions = new ArrayList<ServerSession>();
  private RemoteConnection remote;
  private ConnectionBase connection;
  private ServerSocket serverSocket;

  public void setConnection(RemoteConnection connection) {
    this.remote = connection;
  }

  /** The driver connection the sessions read the workbook through. */
  public ConnectionBase getConnection() {
    return connection;
  }

  public ServerDatabaseList getMetadata() {
    return metadata;
  }

  public SchemaProvider getSchemaProvider() {
    return schemaProvider;
  }

  public String getVersion() {
    return settings.get(ServerSettings.SERVER_VERSION, DEFAULT_VERSION);
  }

  /**
   * Opens the workbook through the base provider and makes it the server's database; the
   * connection's account gets every privilege on it. Server settings (Verbosity, ServerVersion ...)
   * may come with the connection's properties.
   */
  public void initialize() throws ProviderException {
    if (remote == null) {
      throw new ProviderException("Remoting", "The protocol has no connection to serve.");
    }
    for (String name : new String[] { ServerSettings.PACKET_SIZE, ServerSettings.MAX_PACKET, ServerSettings.LONG_DATA_SIZE,
        ServerSettings.SERVER_VERSION, ServerSettings.DEFAULT_COLUMN_LENGTH, ServerSettings.VERBOSITY }) {
      if (remote.get(name) != null) {
        settings.set(name, remote.get(name));
      }
    }
    router.registerProvider("ProviderBase", (dataSource, user, password, mode) ->
        new ProviderConnection(new ConnectionBase(dataSource)));
    router.addListener((c, event) -> log(2, "Remoting", "The workbook connection is " + event + "."));
    try {
      ProviderConnection opened = router.openConnection(remote);
      remote.setConnection(opened);
      connection = opened.getConnection();
    } catch (ProviderException e) {
      throw e;
    } catch (Exception e) {
      throw new ProviderException("Remoting", StringUtil.getMessage(e), e);
    }
    String database = remote.getDatabaseName();
    metadata.addDatabase(database, SchemaConnection.of(database, connection), connection);
    UserInfo user = UserInfo.withPassword(remote.getUser(), remote.getPassword(), EnumSet.allOf(PrivilegeType.class));
    accessControl.addUser(user);
    accessControl.grant(database, user.getName(), EnumSet.allOf(PrivilegeType.class));
  }

  /** Listens at the URL: "mysql://host:port", "host:port" or "port". */
  @Override
  public void open(String url, ProtocolOptions options) throws ProviderException {
    settings.putAll(options);
    String address = url == null ? "" : url.trim();
    if (address.regionMatches(true, 0, "mysql://", 0, 8)) {
      address = address.substring(8);
    }
    if (address.endsWith("/")) {
      address = address.substring(0, address.length() - 1);
    }
    int colon = address.lastIndexOf(':');
    String host = colon < 0 ? (address.matches("\\d+") ? "" : address) : address.substring(0, colon);
    String port = colon < 0 ? (address.matches("\\d+") ? address : "") : address.substring(colon + 1);
    try {
      serverSocket = new ServerSocket(StringUtil.isEmpty(port) ? 3306 : Integer.parseInt(port), 50,
          InetAddress.getByName(StringUtil.isEmpty(host) ? "127.0.0.1" : host));
    } catch (IOException | NumberFormatException e) {
      throw new ProviderException("Remoting", Messages.format("Can't listen at {0}: {1}", url, StringUtil.getMessage(e)), e);
    }
    Thread acceptor = new Thread(this::accept, "mysql-remoting-" + getPort());
    acceptor.start();
    log(1, "Remoting", Messages.format("Serving {0} as database {1} at {2}:{3}.", remote.get("URI"),
        remote.getDatabaseName(), serverSocket.getInetAddress().getHostAddress(), String.valueOf(getPort())));
  }

  private void accept() {
    while (isOpen()) {
      try {
        Socket socket = serverSocket.accept();
        socket.setTcpNoDelay(true);
        ServerSession session = new ServerSession(this, socket, ids.incrementAndGet());
        synchronized (sessions) {
          sessions.add(session);
        }
        Thread t = new Thread(session, session.getSessionId());
        t.setDaemon(true);
        t.start();
      } catch (IOException e) {
        if (isOpen()) {
          log(0, "Remoting", "Accept failed: " + StringUtil.getMessage(e));
        }
      }
    }
  }

  /** The port the server listens on, or -1 when it is not open. */
  public int getPort() {
    return serverSocket == null ? -1 : serverSocket.getLocalPort();
  }

  @Override
  public boolean isOpen() {
    return serverSocket != null && !serverSocket.isClosed();
  }

  void sessionClosed(ServerSession session) {
    synchronized (sessions) {
      sessions.remove(session);
    }
    log(2, session.getSessionId(), "The session is closed.");
  }

  /** Stops listening, ends the sessions and closes the workbook connection. */
  @Override
  public void close() {
    try {
      if (serverSocket != null) {
        serverSocket.close();
      }
    } catch (IOException e) {
      // closed already
    }
    List<ServerSession> open;
    synchronized (sessions) {
      open = new ArrayList<ServerSession>(sessions);
    }
    for (ServerSession s : open) {
      s.close();
    }
    try {
      router.close();
      if (remote != null && remote.getConnection() != null) {
        remote.getConnection().close();
      }
    } catch (Exception e) {
      log(0, "Remoting", StringUtil.getMessage(e));
    }
  }

  /** Writes the message to standard error when its level is within the Verbosity (1 by default). */
  @Override
  public void log(int level, String source, String message) {
    if (level <= settings.getInt(ServerSettings.VERBOSITY, 1)) {
      System.err.println(new SimpleDateFormat("HH:mm:ss.SSS").format(new Date()) + " [" + source + "] " + message);
    }
  }

  /** Serves the workbook of the connection string: [host:]port "URI=/path/book.xlsx;User=...;Password=...". */
  public static void main(String[] args) throws Exception {
    if (args.length != 2) {
      System.err.println("Usage: MySqlProtocol [host:]port \"URI=/path/book.xlsx;User=app;Password=secret\"");
      System.exit(2);
    }
    try {
      Protocol server = new ProtocolFactory().createProtocol("mysql://" + args[0], ProtocolFactory.MYSQL_PROTOCOL,
          new RemoteConnection(args[1]));
      Runtime.getRuntime().addShutdownHook(new Thread(server::close));
    } catch (ProviderException e) {
      System.err.println(ErrorFormatter.format(e));
      System.exit(1);
    }
  }
}
