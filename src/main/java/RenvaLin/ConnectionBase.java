package RenvaLin;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

/**
 * A connection to a workbook: the connection properties (from the URL and the
 * Properties given to the driver, by the names of the property catalogue), the
 * internal settings the operations keep on it (_userconnection,
 * _excelFileHandle, ...) and the provider's result source. Names are
 * case-insensitive.
 */
public class ConnectionBase implements Connection, Capabilities {
  public static final Object LOCK = new Object();
  private static int lastId = 0;

  private final Hashtable<String, Object> settings = new Hashtable<String, Object>();
  private final Hashtable<String, String> names = new Hashtable<String, String>();
  private final ClassRegistry registry = new ClassRegistry();
  private LogWriter logWriter;
  private ResultSource resultSource;
  private boolean closed;

  public ConnectionBase(Properties props) {
    if (props != null) {
      Enumeration<?> e = props.propertyNames();
      while (e.hasMoreElements()) {
        String name = (String) e.nextElement();
        Object value = props.get(name);
        set(name, value == null ? props.getProperty(name) : value);
      }
    }
    synchronized (LOCK) {
      set("_userconnection", "conn" + (++lastId));
    }
  }

  /**
   * Opens the connection: builds the provider's result source and runs its
   * connection test, so that a workbook that can't be found or read fails here.
   */
  public void open() throws SQLException {
    try {
      resultSource = createResultSource();
      if (resultSource instanceof AbstractWrapper) ((AbstractWrapper) resultSource).ensureOAuth();
      runOperation("RSSBUS.EXCELADOOPS.TESTCONNECTION", new AttributeReader(), null);
    } catch (Exception e) {
      throw toSQLException(e);
    }
  }

  /** A connection to the data source of the connection string ("URI=/path/book.xlsx;Header=true"); open() connects it. */
  public ConnectionBase(String connectionString) {
    this(parseConnectionString(connectionString));
  }

  private static Properties parseConnectionString(String connectionString) {
    ExcelDriver driver = new ExcelDriver();
    try {
      return driver.parseUrl(driver.getUrlPrefix() + (connectionString == null ? "" : connectionString), null);
    } catch (SQLException e) {
      throw new IllegalArgumentException(e.getMessage(), e);
    }
  }

  /** Makes the result source the connection reads through (the provider's route); open() calls it. */
  public ResultSource createResultSource() throws Exception {
    return ExcelProvider.create(this, ResultMode.DETAILED);
  }

  /** Makes the resolver of the functions the connection runs as statements of their own. */
  public FunctionResolver createFunctionResolver() {
    return new DefaultFunctionResolver(getResolverOptions());
  }

  static SQLException toSQLException(Exception e) {
    if (e instanceof SQLException) {
      return (SQLException) e;
    }
    String message = StringUtil.getMessage(e);
    if (e instanceof ConfigException && !StringUtil.isEmpty(((ConfigException) e).getName())) {
      return new SQLException("[" + ((ConfigException) e).getName() + "] " + message, "HY000", e);
    }
    return new SQLException(message, "HY000", e);
  }

  // ---- properties and settings

  /** The value of a property or setting as text, or null when it is not set. */
  public String get(String name) {
    Object value = settings.get(name.toLowerCase());
    return value == null ? null : value.toString();
  }

  /** The value as it was given, which may be an object such as an InputStream. */
  public Object getRaw(String name) {
    return settings.get(name.toLowerCase());
  }

  public void set(String name, Object value) {
    if (value == null) {
      settings.remove(name.toLowerCase());
      names.remove(name.toLowerCase());
    } else {
      settings.put(name.toLowerCase(), value);
      names.put(name.toLowerCase(), name);
    }
  }

  /** A property as a boolean; for a capability name the provider declares, its value when the property isn't set. */
  public boolean getBoolean(String name, boolean defaultValue) {
    String value = get(name);
    if (value == null && ExcelProvider.capabilities.get(name) != null) {
      return ExcelProvider.capabilities.getBoolean(name, defaultValue);
    }
    return StringUtil.toBoolean(value, defaultValue);
  }

  public int getInt(String name, int defaultValue) {
    return StringUtil.toInt(get(name), defaultValue);
  }

  public String getString(String name) {
    String value = get(name);
    return value != null ? value : ExcelProvider.capabilities.getString(name);
  }

  /** The names of the properties that are set, as first given. */
  public String[] getNames() {
    return names.values().toArray(new String[0]);
  }

  /** The connection's properties as a connection string, "Name=Value;..." (internal settings left out; values with ';' or '"' in double quotes). */
  public String getConnectionString() {
    StringBuilder sb = new StringBuilder();
    java.util.TreeMap<String, String> sorted = new java.util.TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
    for (String name : getNames()) {
      Object value = getRaw(name);
      if (!name.startsWith("_") && (value instanceof String || value instanceof Number || value instanceof Boolean)) {
        sorted.put(name, value.toString());
      }
    }
    for (java.util.Map.Entry<String, String> e : sorted.entrySet()) {
      String v = e.getValue();
      if (v.indexOf(';') >= 0 || v.indexOf('"') >= 0) {
        v = "\"" + v.replace("\"", "\"\"") + "\"";
      }
      sb.append(e.getKey()).append('=').append(v).append(';');
    }
    return sb.toString();
  }

  public String getUserConnectionId() {
    return get("_userconnection");
  }

  private ProviderConnection providerConnection;

  /** The data source the settings name: the connection string of the properties. */
  public String getDataSource() {
    return getConnectionString();
  }

  /** The user the settings sign in as (User), or null. */
  public String getUser() {
    return get("User");
  }

  /** The password of the user (Password), or null. */
  public String getPassword() {
    return get("Password");
  }

  /** The provider connection opened for these settings, or null when none was given them. */
  public ProviderConnection getConnection() {
    return providerConnection;
  }

  public void setConnection(ProviderConnection connection) {
    this.providerConnection = connection;
  }

  public String getCatalog() {
    return "CData";
  }

  public String getSchema() {
    return "Excel";
  }

  public String getDefaultCatalog() {
    return getCatalog();
  }

  public String getDefaultSchema() {
    return getSchema();
  }

  private final Hashtable<String, FunctionRegistry4> functionRegistries = new Hashtable<String, FunctionRegistry4>();

  /** The SQL functions that statements of the dialect may call (null or "" for the default dialect). */
  public FunctionRegistry4 getFunctions(String dialect) {
    String key = dialect == null ? "" : dialect.toUpperCase();
    synchronized (functionRegistries) {
      FunctionRegistry4 functions = functionRegistries.get(key);
      if (functions == null) {
        functions = new FunctionRegistry4(this, StringUtil.isEmpty(dialect) ? null : dialect);
        functionRegistries.put(key, functions);
      }
      return functions;
    }
  }

  /** The SQL functions of the default dialect. */
  public FunctionRegistry4 getFunctions() {
    return getFunctions(null);
  }

  /** The log of the connection when a Logfile is set, else null. */
  public LogWriter getLogWriter() {
    String file = get("Logfile");
    if (logWriter == null && !StringUtil.isEmpty(file)) {
      logWriter = LogWriter.getLogger(file);
    }
    return logWriter;
  }

  /** Writes a progress step of the given category to the log, when there is one. */
  public void reportProgress(String category, String message) {
    LogWriter log = getLogWriter();
    if (log != null) {
      log.log(4, category, message);
    }
  }

  // ---- the provider

  public ResultSource getResultSource() {
    return resultSource;
  }

  /** The builder of the expressions the engine evaluates for the statements of the connection. */
  public ExpressionBuilder getExpressionFactory() {
    return new ExpressionBuilder(new java.util.ArrayList<AccumulatedValue>());
  }

  private SqlEngine engine;

  /** The SQL engine of the connection: it runs the statements of the driver over the result source. */
  public synchronized SqlEngine getEngine() {
    if (engine == null) {
      engine = new SqlEngine(this, resultSource);
    }
    return engine;
  }

  void registerOperations(Hashtable<String, Class> operations) {
    registry.registerOperations(operations);
  }

  /** The classes the connection's operations and formatters load by name (scripts run through a RenderContext on it). */
  public ClassRegistry getClassRegistry() {
    return registry;
  }

  /**
   * Runs an operation of the provider by name with the given input and
   * returns the records it pushed. The operation sees this connection as
   * "connection" and the statement as "query".
   */
  public List<AttributeReader> runOperation(String name, AttributeReader input, Object query) throws ProviderException {
    LicenseTask operation = new FunctionLoader().loadOperation(name, new RenderContext(registry));
    Connection2 context = new Connection2(input);
    context.setAttribute("connection", this);
    context.setAttribute("query", query);
    CollectingQuery q = new CollectingQuery(new SchemaReader(this, null), context, operation, null);
    try {
      q.execute();
      return q.getResults();
    } catch (ProviderException e) {
      throw e;
    } catch (Exception e) {
      throw new ProviderException(name, StringUtil.getMessage(e), e);
    }
  }

  private RowStore resultStore;
  private ResultInfo resultInfo;

  /** The result of the last statement that changed rows (its table, rows changed and their RowId). */
  public synchronized ResultInfo getResultInfo() {
    if (resultInfo == null) {
      resultInfo = new ResultInfo(this);
    }
    return resultInfo;
  }

  /** A property as a list (comma-separated), or the list the provider declares for a capability of that name. */
  public String[] getStringArray(String name, String[] defaultValue) {
    String value = get(name);
    String[] values = value != null ? StringUtil.split(value, true, ',', true) : ExcelProvider.capabilities.getValues(name);
    return values != null ? values : defaultValue;
  }

  /** A property as text, or the value the provider declares for a capability of that name, or defaultValue when neither is set. */
  public String getString(String name, String defaultValue) {
    String value = getString(name);
    return value != null ? value : defaultValue;
  }

  /**
   * Whether the source the connection describes runs the part of SQL named (aggs, count, joins,
   * outerjoins, subqueries, groupby, having, orderby, limit, offset ... as CapabilityChecker reads
   * them): a name of the list SQLCapabilities that the connection sets or the provider declares
   * (the Excel provider declares none: its SELECT reads whole tables).
   */
  public boolean hasCapability(String name) {
    for (String capability : getStringArray(Capability.SQLCapabilities, new String[0])) {
      if (capability.equalsIgnoreCase(name)) {
        return true;
      }
    }
    return false;
  }

  /** The normalizations a query is put through before it is analyzed for the source (NormalizationOptions). */
  public NormalizationSettings getParseOptions() throws ProviderException {
    return NormalizationSettings.fromOptions(getStringArray(Capability.NormalizationOptions, null));
  }

  /** Whether statements are passed to the provider as they are written (QueryPassthrough). */
  public boolean isPassThrough() {
    return getBoolean("QueryPassthrough", false);
  }

  /**
   * Whether the provider runs the statements of the operation: 1 ALTER TABLE, 2 INSERT, 3 UPDATE,
   * 4 DELETE (EXECUTEOPERATION), 5 CREATE TABLE, 6 DROP TABLE, by the operations it registers.
   */
  public boolean supports(int operation) {
    String[] names = { null, "ALTER", "EXECUTEOPERATION", "EXECUTEOPERATION", "EXECUTEOPERATION", "CREATE", "DROP" };
    return operation > 0 && operation < names.length
        && ExcelProvider.operations.containsKey("RSSBUS.EXCELADOOPS." + names[operation]);
  }

  /** The hints a statement gives (the words of a /*+ ... *&#47; comment in its text), upper case. */
  public String[] getHints(Node statement) {
    String text = statement == null || statement.getContext() == null ? null : statement.getContext().getText();
    int start = text == null ? -1 : text.indexOf("/*+");
    int end = start < 0 ? -1 : text.indexOf("*/", start);
    if (end < 0) {
      return new String[0];
    }
    return StringUtil.split(text.substring(start + 3, end).trim().toUpperCase(), true, ' ', true);
  }

  /** Converts values to the SQL types of the columns they are written to. */
  public Converter getConverter() {
    return new Converter();
  }

  /** The table of the connection by name, to run statements on one after another (the operations of an updategram). */
  public ResourceTarget getResource(String name) {
    return new ResourceTarget(this, name);
  }

  /** Runs a batch of statements on the provider's source (the rows of a multi-row INSERT). */
  public BatchManager createBatchManager(Node statement) {
    return new BatchManager(this, statement);
  }

  /** The store that runs the queries of the operations on this connection and keeps its last result. */
  public synchronized RowStore getResultStore() {
    if (resultStore == null) {
      resultStore = new RowStore(this);
    }
    return resultStore;
  }

  /** The tables of the workbook (sheets, defined tables and named ranges). */
  public TableInfo[] listTables(String catalog, String schema, String table) throws Exception {
    return resultSource.getTables(catalog, schema, table, null);
  }

  /** The columns of a table of the workbook, as LISTCOLUMNS gives them. */
  public ColumnInfo[] listColumns(String catalog, String schema, String table) throws Exception {
    if (getBoolean("CacheMetadata", false) && !StringUtil.isEmpty(get("CacheLocation")) && table != null) {
      // CacheMetadata: the columns kept in the metadata cache, read from the workbook the first time
      SqliteCache cache = getCacheManager().getDbCache();
      ColumnInfo[] cached = cache.getColumns(table);
      if (cached == null) {
        cached = resultSource.getColumns(catalog, schema, table, null);
        if (cached != null && cached.length > 0) {
          cache.putColumns(table, cached);
        }
      }
      return cached;
    }
    return resultSource.getColumns(catalog, schema, table, null);
  }

  /** The catalogs of the provider (sys_catalogs). */
  public NameList[] getCatalogs() throws Exception {
    return resultSource.getCatalogs();
  }

  /** The primary key columns of a table (sys_keycolumns); the options say which filters apply. */
  public PrimaryKeyInfo[] getPrimaryKeys(String catalog, String schema, String table, MetadataOptions options)
      throws Exception {
    if (!options.includeKeys) {
      return new PrimaryKeyInfo[0];
    }
    return resultSource.getPrimaryKeys(options.useCatalog ? catalog : null, options.useSchema ? schema : null, table);
  }

  /** The key columns of a table of the given kind (1: foreign keys) as the provider reports them. */
  public IndexInfo[] getIndexes(String catalog, String schema, String table, int kind) throws Exception {
    return resultSource.getIndexInfo(catalog, schema, table, kind);
  }

  private TableTypeList tableTypes;

  /** The table and view types of the provider (sys_tableTypes); the standard TABLE and VIEW when it names none. */
  public TableTypeList getTableTypeList() {
    return tableTypes != null ? tableTypes : new TableTypeList(new String[] { "TABLE" }, new String[] { "VIEW" });
  }

  public void setTableTypeList(TableTypeList tableTypes) {
    this.tableTypes = tableTypes;
  }

  /**
   * The tables of the given types whose name matches the pattern (SQL LIKE, null for all): with
   * expandCatalogSchemas and no catalog or schema given, those of every catalog and each of its schemas;
   * the hidden ones (IsHidden) only with includeAll.
   */
  public TableInfo[] getTables(String catalog, String schema, String table, String[] types, SchemaOptions options)
      throws Exception {
    List<String[]> scopes = new java.util.ArrayList<String[]>();
    if (options != null && options.expandCatalogSchemas && catalog == null && schema == null) {
      NameList[] catalogs = resultSource.getCatalogs();
      for (NameList c : catalogs == null ? new NameList[0] : catalogs) {
        Schema[] schemas = resultSource.getSchemas(c.getName());
        for (Schema s : schemas == null ? new Schema[0] : schemas) {
          scopes.add(new String[] { c.getName(), s.getName() });
        }
      }
    }
    if (scopes.isEmpty()) {
      scopes.add(new String[] { catalog, schema });
    }
    List<TableInfo> found = new java.util.ArrayList<TableInfo>();
    java.util.Set<String> seen = new java.util.HashSet<String>();
    for (String[] scope : scopes) {
      TableInfo[] tables = resultSource.getTables(scope[0], scope[1], table, types);
      for (TableInfo t : tables == null ? new TableInfo[0] : tables) {
        boolean hidden = StringUtil.toBoolean(t.getAttribute("IsHidden"), false);
        if ((hidden && (options == null || !options.includeAll))
            || !seen.add(t.getCatalogName() + "." + t.getSchemaName() + "." + t.getName())) {
          continue;
        }
        found.add(t);
      }
    }
    return found.toArray(new TableInfo[0]);
  }

  /**
   * The stored procedures of the provider as routines (name, data type, description): those whose name
   * matches the pattern (SQL LIKE, null for all), or, when exact, the one of that name.
   */
  public List<PrivilegeInfo> getProcedures(String catalog, String schema, String procedure, boolean exact)
      throws Exception {
    List<PrivilegeInfo> found = new java.util.ArrayList<PrivilegeInfo>();
    ProcedureInfo[] procedures = resultSource.getProcedures(catalog, schema, exact ? null : procedure);
    for (ProcedureInfo p : procedures == null ? new ProcedureInfo[0] : procedures) {
      if (!exact || p.getName().equalsIgnoreCase(procedure)) {
        found.add(new PrivilegeInfo(p.getName(), "", p.getDescription()));
      }
    }
    return found;
  }

  /** The parameters of the stored procedure of the name, in order, each with its SQL type. */
  public RowIdInfo[] getProcedureParameters(String catalog, String schema, String procedure) throws Exception {
    List<RowIdInfo> found = new java.util.ArrayList<RowIdInfo>();
    ProcedureInfo[] procedures = resultSource.getProcedures(catalog, schema, null);
    for (ProcedureInfo p : procedures == null ? new ProcedureInfo[0] : procedures) {
      if (p.getName().equalsIgnoreCase(procedure)) {
        for (ColumnInfo c : p.getParameters()) {
          found.add(new RowIdInfo(c.getName(), c.getType()));
        }
      }
    }
    return found.toArray(new RowIdInfo[0]);
  }

  /** The SQL types the parameters of the statement take from the columns of its tables (ParameterDescription). */
  public ParameterDescription describeParameters(String catalog, String schema, String sql) throws Exception {
    return ParameterDescription.describe(this, catalog, schema, ArgumentList.parse(sql));
  }

  /** Writes a message of the given level and category to the log, when there is one. */
  public void log(int level, String category, String message) {
    LogWriter log = getLogWriter();
    if (log != null) {
      log.write(level, category, message);
    }
  }

  // ---- java.sql.Connection

  private void checkOpen() throws SQLException {
    if (closed) {
      throw new SQLException("The connection is closed.", "08003");
    }
  }

  // ---- caching

  private CacheManager cacheManager;

  /** What the driver is: its product name. */
  public ConnectorCapabilities getCapabilities() {
    return new ConnectorCapabilities(new DriverMetaData(this).getDriverName());
  }

  /** The cache of the connection (CacheLocation, CacheDriver, CacheConnection, AutoCache, Offline). */
  public synchronized CacheManager getCacheManager() {
    if (cacheManager == null) {
      cacheManager = new CacheManager(this);
    }
    return cacheManager;
  }

  /**
   * The metadata cache database (CacheLocation/cache.db, SQLite) with its sys_tables,
   * sys_tablecolumns, sys_sps and sys_spparams tables; create: unused (the file is made when missing).
   */
  public ResultSource openDatabase(boolean create) throws Exception {
    if (StringUtil.isEmpty(get("CacheLocation"))) {
      throw new ProviderException("ConnectionException", "Set CacheLocation to keep the metadata cache.");
    }
    return getCacheManager().getDbCache().getConnection();
  }

  /** The cache database as a result source (opened when open is true or it was opened before), or null. */
  public ResultSource getCacheSource(boolean open) throws Exception {
    if (!open && cacheManager == null) {
      return null;
    }
    return getCacheManager().getStore().getDatabase();
  }

  @Override
  public DatabaseMetaData getMetaData() throws SQLException {
    checkOpen();
    return new DriverMetaData(this);
  }

  @Override
  public void close() throws SQLException {
    if (closed) {
      return;
    }
    closed = true;
    try {
      runOperation("RSSBUS.EXCELADOOPS.CLOSECONNECTION", new AttributeReader(), null);
      if (resultSource != null) {
        resultSource.close();
      }
      if (cacheManager != null) {
        cacheManager.close();
      }
    } catch (Exception e) {
      throw toSQLException(e);
    }
  }

  @Override
  public boolean isClosed() {
    return closed;
  }

  @Override
  public boolean isValid(int timeout) {
    return !closed;
  }

  @Override
  public Statement createStatement() throws SQLException {
    return createStatement(java.sql.ResultSet.TYPE_FORWARD_ONLY, java.sql.ResultSet.CONCUR_READ_ONLY);
  }

  @Override
  public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
    checkOpen();
    return new ExcelStatement(this, resultSetType, resultSetConcurrency);
  }

  @Override
  public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability)
      throws SQLException {
    return createStatement(resultSetType, resultSetConcurrency);
  }

  @Override
  public PreparedStatement prepareStatement(String sql) throws SQLException {
    return prepareStatement(sql, java.sql.ResultSet.TYPE_FORWARD_ONLY, java.sql.ResultSet.CONCUR_READ_ONLY);
  }

  @Override
  public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
    return prepareStatement(sql);
  }

  @Override
  public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
    return prepareStatement(sql);
  }

  @Override
  public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
    return prepareStatement(sql);
  }

  @Override
  public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency)
      throws SQLException {
    checkOpen();
    return new ExcelPreparedStatement(this, sql, resultSetType, resultSetConcurrency);
  }

  @Override
  public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency,
      int resultSetHoldability) throws SQLException {
    return prepareStatement(sql, resultSetType, resultSetConcurrency);
  }

  @Override
  public CallableStatement prepareCall(String sql) throws SQLException {
    throw new SQLFeatureNotSupportedException("Stored procedures are not supported by this connection.");
  }

  @Override
  public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
    return prepareCall(sql);
  }

  @Override
  public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency,
      int resultSetHoldability) throws SQLException {
    return prepareCall(sql);
  }

  @Override
  public String nativeSQL(String sql) {
    return sql;
  }

  @Override
  public void setAutoCommit(boolean autoCommit) throws SQLException {
    checkOpen();
  }

  @Override
  public boolean getAutoCommit() {
    return true;
  }

  @Override
  public void commit() throws SQLException {
    checkOpen();
  }

  @Override
  public void rollback() throws SQLException {
    throw new SQLFeatureNotSupportedException("Transactions are not supported by this connection.");
  }

  @Override
  public void setReadOnly(boolean readOnly) throws SQLException {
    checkOpen();
    set("ReadOnly", String.valueOf(readOnly));
  }

  @Override
  public boolean isReadOnly() {
    return StringUtil.toBoolean(get("ReadOnly"), false);
  }

  @Override
  public void setCatalog(String catalog) {
  }

  @Override
  public void setTransactionIsolation(int level) throws SQLException {
    if (level != Connection.TRANSACTION_NONE) {
      throw new SQLFeatureNotSupportedException("Transactions are not supported by this connection.");
    }
  }

  @Override
  public int getTransactionIsolation() {
    return Connection.TRANSACTION_NONE;
  }

  @Override
  public SQLWarning getWarnings() {
    return null;
  }

  @Override
  public void clearWarnings() {
  }

  @Override
  public Map<String, Class<?>> getTypeMap() {
    return new java.util.HashMap<String, Class<?>>();
  }

  @Override
  public void setTypeMap(Map<String, Class<?>> map) throws SQLException {
    throw new SQLFeatureNotSupportedException("Type maps are not supported.");
  }

  @Override
  public void setHoldability(int holdability) {
  }

  @Override
  public int getHoldability() {
    return java.sql.ResultSet.CLOSE_CURSORS_AT_COMMIT;
  }

  @Override
  public Savepoint setSavepoint() throws SQLException {
    throw new SQLFeatureNotSupportedException("Savepoints are not supported.");
  }

  @Override
  public Savepoint setSavepoint(String name) throws SQLException {
    throw new SQLFeatureNotSupportedException("Savepoints are not supported.");
  }

  @Override
  public void rollback(Savepoint savepoint) throws SQLException {
    throw new SQLFeatureNotSupportedException("Savepoints are not supported.");
  }

  @Override
  public void releaseSavepoint(Savepoint savepoint) throws SQLException {
    throw new SQLFeatureNotSupportedException("Savepoints are not supported.");
  }

  @Override
  public Clob createClob() throws SQLException {
    throw new SQLFeatureNotSupportedException("LOBs are not supported.");
  }

  @Override
  public Blob createBlob() throws SQLException {
    throw new SQLFeatureNotSupportedException("LOBs are not supported.");
  }

  @Override
  public NClob createNClob() throws SQLException {
    throw new SQLFeatureNotSupportedException("LOBs are not supported.");
  }

  @Override
  public SQLXML createSQLXML() throws SQLException {
    throw new SQLFeatureNotSupportedException("SQLXML is not supported.");
  }

  @Override
  public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
    throw new SQLFeatureNotSupportedException("Arrays are not supported.");
  }

  @Override
  public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
    throw new SQLFeatureNotSupportedException("Structs are not supported.");
  }

  @Override
  public void setClientInfo(String name, String value) throws SQLClientInfoException {
    set(name, value);
  }

  @Override
  public void setClientInfo(Properties properties) throws SQLClientInfoException {
    for (String name : properties.stringPropertyNames()) {
      set(name, properties.getProperty(name));
    }
  }

  @Override
  public String getClientInfo(String name) {
    return get(name);
  }

  @Override
  public Properties getClientInfo() {
    Properties p = new Properties();
    for (String name : getNames()) {
      if (!name.startsWith("_") && get(name) != null) {
        p.setProperty(name, get(name));
      }
    }
    return p;
  }

  @Override
  public void setSchema(String schema) {
  }

  @Override
  public void abort(Executor executor) throws SQLException {
    close();
  }

  @Override
  public void setNetworkTimeout(Executor executor, int milliseconds) {
  }

  @Override
  public int getNetworkTimeout() {
    return 0;
  }

  @Override
  public <T> T unwrap(Class<T> iface) throws SQLException {
    if (iface.isInstance(this)) {
      return iface.cast(this);
    }
    throw new SQLException("Not a wrapper of " + iface.getName());
  }

  @Override
  public boolean isWrapperFor(Class<?> iface) {
    return iface.isInstance(this);
  }
}
