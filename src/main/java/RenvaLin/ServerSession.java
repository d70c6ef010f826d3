package RenvaLin;

import java.io.IOException;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

/**
 * The session of one MySQL client: the handshake and mysql_native_password sign-in, then its
 * commands, each run by its handler and answered on the socket. The session's value is its current
 * database (USE db), which the server's catalog validates.
 */
final class ServerSession extends AbstractSequencedSource implements Runnable {
  /** Who is signed in and the database in use. */
  static final class State {
    public SchemaEntry database;
    public UserInfo user;
  }

  private static final SecureRandom RANDOM = new SecureRandom();
  private static final String NATIVE_PASSWORD = "mysql_native_password";

  private final MySqlProtocol server;
  private final Socket socket;
  private final int id;
  private final State state = new State();
  private final CapabilityFlags format = new CapabilityFlags(CapabilityFlags.SERVER_CAPABILITIES);
  private final ByteBuffer2 buffer = new ByteBuffer2();
  private final ObjectRegistry statements = new ObjectRegistry();
  private final Hashtable<String, Object> userVariables = new Hashtable<String, Object>();
  private final Hashtable<String, Long> namedStatements = new Hashtable<String, Long>();
  private final MySqlPacketReader source;
  private final PacketOutput output;
  private Charset charset = StandardCharsets.UTF_8;
  private volatile boolean open = true;
  private InformationSchemaConnection informationSchema;

  public ServerSession(MySqlProtocol server, Socket socket, int id) throws IOException {
    super("mysql-" + id, null, server.getMetadata());
    this.server = server;
    this.socket = socket;
    this.id = id;
    this.source = new MySqlPacketReader(socket.getInputStream(), this);
    this.output = new PacketOutput(socket.getOutputStream());
  }

  public String getSessionId() {
    return getName();
  }

  public int getConnectionId() {
    return id;
  }

  public State getState() {
    return state;
  }

  public MySqlProtocol getServer() {
    return server;
  }

  public ServerDatabaseList getMetadata() {
    return server.getMetadata();
  }

  public ProtocolOptions getOptions() {
    return server.settings;
  }

  /** The most bytes of long data (COM_STMT_SEND_LONG_DATA) a parameter takes. */
  public int getBytesToReturn() {
    return server.settings.getInt(ServerSettings.LONG_DATA_SIZE, 16 * 1024 * 1024);
  }

  public ObjectRegistry getStatements() {
    return statements;
  }

  /** The statements prepared with PREPARE name FROM ..., by name. */
  public Hashtable<String, Long> getNamedStatements() {
    return namedStatements;
  }

  public boolean isOpen() {
    return open;
  }

  @Override
  public int size() {
    return buffer.size();
  }

  @Override
  public Charset getCharset() {
    return charset;
  }

  public void setCharset(Charset charset) {
    this.charset = charset;
  }

  @Override
  public int getLimit() {
    return server.settings.getInt(ServerSettings.MAX_PACKET, 64 * 1024 * 1024);
  }

  @Override
  public CapabilityFlags getFormat() {
    return format;
  }

  @Override
  public ByteBuffer2 getBuffer() {
    return buffer;
  }

  @Override
  public MySqlPacketReader getSource() {
    return source;
  }

  @Override
  public PacketOutput getOutput() {
    return output;
  }

  @Override
  public void log(int level, String source, String message) {
    server.log(level, source, message);
  }

  /** Makes the database of the name the session's; an unknown one is the MySQL error 1049. */
  public void useDatabase(String name) throws ProviderException {
    String database = name == null ? "" : name.trim();
    if (database.length() > 1 && database.startsWith("`") && database.endsWith("`")) {
      database = database.substring(1, database.length() - 1);
    }
    if (!setValue(database)) {
      throw new ProviderException("UnknownDatabase", Messages.format("Unknown database '{0}'", database));
    }
    state.database = getMetadata().getDatabase(getValue());
  }

  public void setUserVariable(String name, Object value) {
    String key = name.startsWith("@") ? name.substring(1) : name;
    if (value == null) {
      userVariables.remove(key.toLowerCase());
    } else {
      userVariables.put(key.toLowerCase(), value);
    }
  }

  public Object getUserVariable(String name) {
    String key = name.startsWith("@") ? name.substring(1) : name;
    return userVariables.get(key.toLowerCase());
  }

  /** The system variables of the session (version, packet size, character sets ...), by name. */
  public Map<String, String> getSystemVariables() {
    Map<String, String> v = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
    v.put("version", server.getVersion());
    v.put("version_comment", "Excel workbook MySQL Remoting");
    v.put("protocol_version", "10");
    v.put("max_allowed_packet", String.valueOf(getLimit()));
    v.put("net_buffer_length", "16384");
    v.put("wait_timeout", "28800");
    v.put("interactive_timeout", "28800");
    v.put("net_write_timeout", "60");
    v.put("auto_increment_increment", "1");
    v.put("autocommit", "1");
    v.put("character_set_client", "utf8mb4");
    v.put("character_set_connection", "utf8mb4");
    v.put("character_set_results", "utf8mb4");
    v.put("character_set_server", "utf8mb4");
    v.put("collation_connection", "utf8mb4_general_ci");
    v.put("collation_server", "utf8mb4_general_ci");
    v.put("lower_case_table_names", "1");
    v.put("sql_mode", "");
    v.put("system_time_zone", TimeZone.getDefault().getID());
    v.put("time_zone", "SYSTEM");
    v.put("transaction_isolation", "REPEATABLE-READ");
    v.put("tx_isolation", "REPEATABLE-READ");
    v.put("transaction_read_only", "0");
    v.put("query_cache_size", "0");
    v.put("license", "Proprietary");
    return v;
  }

  /**
   * The values a statement of the session may name: the system variables as @@name, the user
   * variables as @name, and the session's DATABASE(), USER(), CONNECTION_ID() and VERSION().
   */
  public FieldSpec getVariables() {
    FieldSpec spec = new FieldSpec();
    for (Map.Entry<String, String> e : getSystemVariables().entrySet()) {
      spec.add(new QueryParameter("@@" + e.getKey(), e.getValue()));
    }
    for (Map.Entry<String, Object> e : userVariables.entrySet()) {
      spec.add(new QueryParameter("@" + e.getKey(), e.getValue()));
    }
    String user = state.user == null ? "" : state.user.getName() + "@" + state.user.getHost();
    spec.add(new QueryParameter("DATABASE()", state.database == null ? null : state.database.getName()));
    spec.add(new QueryParameter("SCHEMA()", state.database == null ? null : state.database.getName()));
    spec.add(new QueryParameter("USER()", user));
    spec.add(new QueryParameter("SESSION_USER()", user));
    spec.add(new QueryParameter("SYSTEM_USER()", user));
    spec.add(new QueryParameter("CURRENT_USER()", state.user == null ? "" : state.user.getName() + "@%"));
    spec.add(new QueryParameter("CONNECTION_ID()", java.sql.Types.INTEGER, Integer.valueOf(id)));
    spec.add(new QueryParameter("VERSION()", server.getVersion()));
    spec.add(new QueryParameter("LAST_INSERT_ID()", java.sql.Types.INTEGER, Integer.valueOf(0)));
    return spec;
  }

  /** The session's INFORMATION_SCHEMA (and mysql) tables, read as a result source. */
  public synchronized InformationSchemaConnection getInformationSchema() {
    if (informationSchema == null) {
      Hashtable<String, CustomTable> tables = new Hashtable<String, CustomTable>();
      CustomTable variables = CustomTable.variables(getSystemVariables());
      tables.put(StringUtil.normalize("SESSION_VARIABLES"), variables);
      tables.put(StringUtil.normalize("GLOBAL_VARIABLES"), variables);
      informationSchema = new InformationSchemaConnection(server.getConnection(), server.accessControl, getMetadata(),
          tables, "INFORMATION_SCHEMA", this);
      informationSchema.setSchemaProvider(server.getSchemaProvider());
    }
    return informationSchema;
  }

  /** INFORMATION_SCHEMA as a database whose statements the SQL engine runs. */
  public SchemaConnection getSystemDatabase() {
    return new SchemaConnection("INFORMATION_SCHEMA", server.getConnection(), getInformationSchema());
  }

  @Override
  public void run() {
    try {
      if (!handshake()) {
        return;
      }
      while (open) {
        byte[] packet = source.readPacket();
        if (packet == null) {
          break;
        }
        buffer.clear();
        buffer.append(packet);
        Response2 response = dispatch(new CommandPacket(packet, charset));
        if (response != null) {
          response.send();
        }
      }
    } catch (Exception e) {
      if (open) {
        log(1, getSessionId(), "The session ended: " + ErrorFormatter.getMessage(e));
      }
    } finally {
      close();
    }
  }

  private Response2 ok() {
    return new OkResponse(this, new OkPacket(0, 0, 0, ""), false);
  }

  private Response2 dispatch(CommandPacket p) {
    try {
      switch (p.getCommand()) {
        case 0x01:
          close();
          return null;
        case 0x02:
          log(2, getSessionId(), "COM_INIT_DB " + p.getText());
          useDatabase(p.getText());
          return ok();
        case 0x03:
          return new QueryCommand(this, this).execute(p);
        case 0x04:
          return new FieldListCommand(this, this).execute(p);
        case 0x0e:
        case 0x1f:
          return ok();
        case 0x16:
          return new PrepareCommand(this, this).execute(p);
        case 0x17:
          return new PreparedExecutor(this, this, statements).execute(p);
        case 0x18:
          appendLongData(p);
          return null;
        case 0x19:
          statements.remove(p.getStatementId());
          return null;
        case 0x1a: {
          ResourceEntry entry = statements.get(p.getStatementId());
          if (entry == null) {
            return new ErrorResponse(this, SqlError.UNKNOWN_STATEMENT.withMessage(
                "Unknown prepared statement handler (" + p.getStatementId() + ") given to mysqld_stmt_reset"));
          }
          entry.values = new Object[entry.values.length];
          return ok();
        }
        case 0x1b:
          return new Response2(this) {
            @Override
            public void run() {
              byte[] eof = PacketEncoder.encodeEof(new PacketWriter(), session.nextSequenceId(), 0, 0, false);
              session.getOutput().write(eof, 0, eof.length);
            }
          };
        default:
          log(1, getSessionId(), CommandPacket.nameOf(p.getCommand()) + " is not supported.");
          return new ErrorResponse(this, SqlError.UNKNOWN_COMMAND.withMessage("Unknown command "
              + CommandPacket.nameOf(p.getCommand())));
      }
    } catch (Exception e) {
      return errorResponse(e);
    }
  }

  /** COM_STMT_SEND_LONG_DATA: the bytes are added to the parameter's long data; it has no answer. */
  private void appendLongData(CommandPacket p) {
    ResourceEntry entry = statements.get(p.getStatementId());
    byte[] payload = p.getPayload();
    if (entry == null || payload.length < 2) {
      return;
    }
    int parameter = new PacketReader(payload).readShort() & 0xFFFF;
    if (parameter >= entry.values.length) {
      return;
    }
    byte[] before = entry.values[parameter] instanceof byte[] ? (byte[]) entry.values[parameter] : new byte[0];
    byte[] data = new byte[before.length + payload.length - 2];
    System.arraycopy(before, 0, data, 0, before.length);
    System.arraycopy(payload, 2, data, before.length, payload.length - 2);
    entry.values[parameter] = data;
  }

  /** The ERR packet of an error: MySQL's number for the kinds it has one for. */
  Response2 errorResponse(Exception e) {
    String message = ErrorFormatter.getMessage(e);
    log(0, getSessionId(), ErrorFormatter.format(e));
    SqlError error = SqlError.GENERAL_ERROR;
    String name = e instanceof ConfigException ? ((ConfigException) e).getName() : null;
    if ("ParseError".equals(name) || e instanceof java.sql.SQLSyntaxErrorException) {
      error = SqlError.PARSE_ERROR;
    } else if ("UnknownDatabase".equals(name)) {
      error = SqlError.UNKNOWN_DATABASE;
    } else if ("NoSuchTable".equals(name)) {
      error = SqlError.NO_SUCH_TABLE;
    } else if ("NoDatabase".equals(name)) {
      error = SqlError.NO_DATABASE;
    } else if ("UnknownStatement".equals(name)) {
      error = SqlError.UNKNOWN_STATEMENT;
    } else if ("WrongArguments".equals(name)) {
      error = SqlError.WRONG_ARGUMENTS;
    } else if (e instanceof SQLException && "42000".equals(((SQLException) e).getSQLState())) {
      error = SqlError.PARSE_ERROR;
    }
    return new ErrorResponse(this, error.withMessage(message));
  }

  /** Greets the client, reads its answer and signs it in; false when the session ends here. */
  private boolean handshake() throws IOException {
    byte[] scramble = new byte[20];
    for (int i = 0; i < scramble.length; i++) {
      scramble[i] = (byte) (33 + RANDOM.nextInt(94));
    }
    PacketWriter w = new PacketWriter();
    w.writeByte(10);
    w.writeNullTerminatedString(server.getVersion(), StandardCharsets.UTF_8);
    w.writeInt(id);
    w.writeBytes(scramble, 0, 8);
    w.writeByte(0);
    int capabilities = CapabilityFlags.SERVER_CAPABILITIES;
    w.writeShort(capabilities & 0xFFFF);
    w.writeByte(PacketEncoder.COLLATION_UTF8MB4);
    w.writeShort(PacketEncoder.SERVER_STATUS_AUTOCOMMIT);
    w.writeShort(capabilities >>> 16);
    w.writeByte(scramble.length + 1);
    w.writeBytes(new byte[10]);
    w.writeBytes(scramble, 8, 12);
    w.writeByte(0);
    w.writeNullTerminatedString(NATIVE_PASSWORD, StandardCharsets.UTF_8);
    setCounter((byte) -1);
    byte[] greeting = w.toPacket(nextSequenceId());
    output.write(greeting, 0, greeting.length);
    output.flush();

    byte[] answer = source.readPacket();
    if (answer == null) {
      return false;
    }
    PacketReader r = new PacketReader(answer);
    int clientFlags = r.readInt();
    if ((clientFlags & CapabilityFlags.CLIENT_PROTOCOL_41) == 0 || answer.length < 32) {
      new ErrorResponse(this, SqlError.HANDSHAKE_ERROR.withMessage("Bad handshake: the client does not speak protocol 4.1."))
          .send();
      return false;
    }
    r.readInt();
    int collation = r.readUnsignedByte();
    r.readBytes(23);
    if (r.remaining() == 0) {
      new ErrorResponse(this, SqlError.HANDSHAKE_ERROR.withMessage("Bad handshake: the server does not offer SSL.")).send();
      return false;
    }
    charset = collation == 8 || collation == 47 || collation == 48 ? StandardCharsets.ISO_8859_1 : StandardCharsets.UTF_8;
    String user = r.readNullTerminatedString(charset);
    byte[] auth;
    if ((clientFlags & CapabilityFlags.CLIENT_PLUGIN_AUTH_LENENC_CLIENT_DATA) != 0) {
      auth = r.readBytes((int) r.readLengthEncodedInt());
    } else if ((clientFlags & CapabilityFlags.CLIENT_SECURE_CONNECTION) != 0) {
      auth = r.readBytes(r.readUnsignedByte());
    } else {
      auth = r.readNullTerminatedString(StandardCharsets.ISO_8859_1).getBytes(StandardCharsets.ISO_8859_1);
    }
    String database = null;
    if ((clientFlags & CapabilityFlags.CLIENT_CONNECT_WITH_DB) != 0 && r.remaining() > 0) {
      database = r.readNullTerminatedString(charset);
    }
    String plugin = NATIVE_PASSWORD;
    if ((clientFlags & CapabilityFlags.CLIENT_PLUGIN_AUTH) != 0 && r.remaining() > 0) {
      plugin = r.readNullTerminatedString(StandardCharsets.UTF_8);
    }
    format.agree(clientFlags);
    if (!NATIVE_PASSWORD.equals(plugin)) {
      w.reset();
      w.writeByte(0xFE);
      w.writeNullTerminatedString(NATIVE_PASSWORD, StandardCharsets.UTF_8);
      w.writeBytes(scramble);
      w.writeByte(0);
      byte[] authSwitch = w.toPacket(nextSequenceId());
      output.write(authSwitch, 0, authSwitch.length);
      output.flush();
      auth = source.readPacket();
      if (auth == null) {
        return false;
      }
    }
    String host = socket.getInetAddress().isLoopbackAddress() ? "localhost" : socket.getInetAddress().getHostAddress();
    UserInfo account = server.accessControl.authenticate(user, scramble, auth);
    if (account == null) {
      String message = Messages.format("Access denied for user '{0}'@'{1}' (using password: {2})", user, host,
          auth.length > 0 ? "YES" : "NO");
      log(0, getSessionId(), message);
      new ErrorResponse(this, SqlError.ACCESS_DENIED.withMessage(message)).send();
      return false;
    }
    state.user = account.at(host);
    log(2, getSessionId(), Messages.format("{0}@{1} signed in.", user, host));
    if (!StringUtil.isEmpty(database)) {
      try {
        useDatabase(database);
      } catch (ProviderException e) {
        errorResponse(e).send();
        return false;
      }
    }
    ok().send();
    return true;
  }

  public void close() {
    boolean wasOpen = open;
    open = false;
    try {
      socket.close();
    } catch (IOException e) {
      // closed already
    }
    if (wasOpen) {
      server.sessionClosed(this);
    }
  }
}
