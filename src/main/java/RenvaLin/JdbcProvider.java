package RenvaLin;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.TimeZone;
import java.util.Vector;

/**
 * A result source over an outside database reached through its JDBC driver: the cache
 * database of CacheManager, or a replication target. It opens the connection that its
 * settings name (providername: the driver class; connectionstring: a jdbc: URL or Name=value;
 * pairs that buildUrl turns into one), answers the metadata calls from DatabaseMetaData,
 * prepares statements (SQL text, or statements of the engine written in its SqlDialect) and
 * runs them (prepare/execute), and writes rows (prepareInsert, copyTable, alterTable).
 * Subclasses name their database's driver, URL and types (SqliteProvider, MySqlDialect ...).
 */
public class JdbcProvider implements ResultSource, SqlDialectProvider {
  protected ConnectionBase context;
  protected DriverSettings settings;
  protected Connection connection;
  protected SqlDialect dialect = SqlDialect.ANSI;
  protected ProviderCapabilities capabilities;
  protected boolean caseSensitive;
  protected TimeZone timeZone = TimeZone.getDefault();
  protected LogSink logger;
  private final Object lock = new Object();
  private final Vector<QualifiedName> tempTables = new Vector<QualifiedName>();
  private QueryRewriter rewriter;

  public JdbcProvider(DriverSettings settings) {
    this.settings = settings == null ? new DriverSettings(null, null) : settings;
    this.context = this.settings.getContext();
  }

  public JdbcProvider(ConnectionBase connection) {
    this(new DriverSettings(null, connection));
  }

  /** A provider of the settings with the given dialect. */
  public JdbcProvider(DriverSettings settings, SqlDialect dialect) {
    this(settings);
    this.dialect = dialect;
  }

  @Override
  public SqlDialect getDialect() {
    return dialect;
  }

  public DriverSettings getSettings() {
    return settings;
  }

  public ProviderCapabilities getCapabilities() {
    if (capabilities == null) {
      capabilities = new ProviderCapabilities();
    }
    return capabilities;
  }

  public String getProductName() {
    return dialect.getName();
  }

  /** The name log lines and messages of this provider go by. */
  public String getSourceName() {
    return getProductName();
  }

  public Object getLock() {
    return lock;
  }

  // ------------------------------------------------------------------ connection

  /** Opens the connection (once). */
  public void open() throws Exception {
    synchronized (lock) {
      if (connection != null && !connection.isClosed()) {
        return;
      }
      String cs = settings.getConnectionString();
      HashMap<String, String> props = new HashMap<String, String>();
      String url;
      if (cs != null && cs.regionMatches(true, 0, "jdbc:", 0, 5)) {
        url = cs;
        Hashtable parsed = parseUrl(cs);
        for (Enumeration e = parsed.keys(); e.hasMoreElements();) {
          String k = String.valueOf(e.nextElement());
          props.put(k.toLowerCase(), String.valueOf(parsed.get(k)));
        }
      } else {
        for (String pair : StringUtil.split(cs == null ? "" : cs, true, ';')) {
          int eq = pair.indexOf('=');
          if (eq > 0) {
            props.put(pair.substring(0, eq).trim().toLowerCase(), pair.substring(eq + 1).trim());
          }
        }
        url = buildUrl(props);
      }
      DriverClass driver = loadDriver(settings.get("userconnectionid"), settings.getProviderName(), props);
      Properties info = new Properties();
      String user = props.containsKey("user") ? props.get("user") : settings.get("user");
      String password = props.containsKey("password") ? props.get("password") : settings.get("password");
      if (user != null) {
        info.setProperty("user", user);
      }
      if (password != null) {
        info.setProperty("password", password);
      }
      log("Connecting to " + getProductName() + " with " + driver.getClassName(), 2);
      connection = driver.connect(url, info);
      try {
        DatabaseMetaData md = connection.getMetaData();
        dialect.setVersion(md.getDatabaseProductVersion());
        caseSensitive = md.supportsMixedCaseIdentifiers();
      } catch (Exception e) {
        log("The database version could not be read: " + StringUtil.getMessage(e), 3);
      }
    }
  }

  /** The driver class the settings name (providername), or the dialect's. */
  protected DriverClass loadDriver(String nodeId, String nodeType, HashMap<String, String> props) throws Exception {
    String name = nodeType;
    if (StringUtil.isEmpty(name) || !name.contains(".")) {
      name = dialect.getDriverClassName();
    }
    if (StringUtil.isEmpty(name)) {
      throw new ProviderException(getSourceName(), "No JDBC driver class was given for the database.");
    }
    return DriverClass.forName(name);
  }

  /** The jdbc: URL of the Name=value; settings: their url (or connectionstring) setting. */
  protected String buildUrl(HashMap<String, String> props) throws Exception {
    String url = props.get("url");
    if (StringUtil.isEmpty(url)) {
      throw new ProviderException(getSourceName(), "The connection string names no jdbc: URL.");
    }
    return url;
  }

  /** The settings a jdbc: URL carries (its ?name=value query). */
  protected Hashtable parseUrl(String url) throws Exception {
    int q = url.indexOf('?');
    return q < 0 ? new Hashtable() : ConfigValidator.parseQuery(url.substring(q + 1));
  }

  /** Whether the driver class name or URL starts with one of the prefixes (case-insensitive). */
  protected static boolean matches(String url, String[] prefixes) {
    if (url == null) {
      return false;
    }
    for (String p : prefixes) {
      if (url.regionMatches(true, 0, p, 0, p.length())) {
        return true;
      }
    }
    return false;
  }

  /** The URL without the first of the prefixes it starts with. */
  protected static String stripPrefix(String url, String[] prefixes) {
    for (String p : prefixes) {
      if (url.regionMatches(true, 0, p, 0, p.length())) {
        return url.substring(p.length());
      }
    }
    return url;
  }

  public void checkOpen() throws Exception {
    if (connection == null || connection.isClosed()) {
      open();
    }
  }

  public Connection getConnection() throws Exception {
    checkOpen();
    return connection;
  }

  // ------------------------------------------------------------------ logging

  protected LogSink createLogger() {
    String verbosity = settings.get("Verbosity");
    return new ConnectionLogger2(this, settings.getLogTarget(), StringUtil.toInt(verbosity, 1), 2);
  }

  /** Logs the message when the verbosity is at least level (1 errors and summaries ... 5 everything). */
  public void log(String message, int level) {
    if (logger == null) {
      logger = createLogger();
    }
    if (logger instanceof ConnectionLogger2) {
      ((ConnectionLogger2) logger).log(level, message);
    } else if (level <= 1) {
      logger.error(message);
    } else {
      logger.debug(message);
    }
  }

  public void log(int level, String message, Object[] args) {
    log(args == null || args.length == 0 ? message : StringUtil.format(message, args), level);
  }

  protected void logMessage(int level, String code, String message, Object[] args) {
    log("[" + code + "] " + (args == null || args.length == 0 ? message : StringUtil.format(message, args)), level);
  }

  // ------------------------------------------------------------------ SQL

  /** The table name as the database writes it (the parts given, quoted). */
  public String formatTableName(QualifiedName table) throws Exception {
    return dialect.quoteName(getCapabilities().supportsCatalogs ? table.getCatalog() : null,
        getCapabilities().supportsSchemas ? table.getSchema() : null, table.getTable());
  }

  /** A name quoted as the database's SQL writes it. */
  public String quoteIdentifier(String name) {
    return dialect.quoteIdentifier(name);
  }

  /** A name as the database stores it (as given; upper case where it says it stores upper case). */
  protected String normalizeName(String name) {
    if (name != null && StringUtil.toBoolean(settings.get("storesuppercaseidentifiers"), false)) {
      return name.toUpperCase();
    }
    return name;
  }

  protected QueryRewriter createQueryRewriter() {
    return new QueryRewriter(this, false, !caseSensitive);
  }

  /** The SQL the database runs for the statement of the selector (SQL text is sent as it is). */
  public String toSql(Object statement) throws Exception {
    if (statement instanceof String) {
      return (String) statement;
    }
    if (statement instanceof QueryStatement2) {
      return ((QueryStatement2) statement).getSql();
    }
    if (statement instanceof ArgumentList) {
      if (rewriter == null) {
        rewriter = createQueryRewriter();
      }
      return dialect.toSql(rewriter.rewrite((ArgumentList) statement));
    }
    if (statement instanceof Node) {
      return dialect.toSql(new ArgumentList((Node) statement));
    }
    throw new ProviderException(getSourceName(), "The statement " + statement + " cannot be sent to the database.");
  }

  @Override
  public Row prepare(Selector selector) throws Exception {
    checkOpen();
    Object st = selector.getStatement();
    SqlWriter writer = SqlWriter.create(dialect);
    String sql = st instanceof String || st instanceof QueryStatement2 ? toSql(st) : writer.write(toSql(st));
    return new JdbcRow(selector, st instanceof ArgumentList ? (ArgumentList) st : null, sql,
        st instanceof String || st instanceof QueryStatement2 ? null : new ArrayList<String>(writer.getParameterNames()));
  }

  @Override
  public EvalRow execute(Row row, FieldSpec parameters, int fetchSize) throws Exception {
    JdbcRow r = (JdbcRow) row;
    checkOpen();
    log("Executing: " + r.sql, 3);
    PreparedStatement ps = connection.prepareStatement(r.sql);
    try {
      if (fetchSize > 0) {
        ps.setFetchSize(fetchSize);
      }
      bind(ps, r, parameters);
      boolean isQuery = ps.execute();
      int count = isQuery ? -1 : ps.getUpdateCount();
      int total = 0;
      // SQL of several statements (SET ...; SELECT ...): the rows of the first that has rows
      while (!isQuery && count != -1) {
        total += count;
        isQuery = ps.getMoreResults();
        count = isQuery ? -1 : ps.getUpdateCount();
      }
      if (isQuery) {
        return new JdbcCursor(ps, ps.getResultSet());
      }
      ps.close();
      return new UpdateCount(total);
    } catch (Exception e) {
      ps.close();
      throw new ProviderException(getSourceName(), StringUtil.getMessage(e) + " Query: " + r.sql, e);
    }
  }

  /** Runs the statement of the selector; the values of the context row (if any) are its parameters. */
  public EvalRow execute(Selector selector, EvalRow context, int fetchSize) throws Exception {
    Row row = prepare(selector);
    FieldSpec params = new FieldSpec();
    if (context != null) {
      for (int i = 0; i < context.getColumnCount(); i++) {
        params.add(context.getValue(i));
      }
    }
    try {
      return execute(row, params, fetchSize);
    } finally {
      row.close();
    }
  }

  /** Runs SQL of the database that returns no rows; the number of rows changed. */
  public int executeUpdate(String sql) throws Exception {
    checkOpen();
    log("Executing: " + sql, 3);
    Statement st = connection.createStatement();
    try {
      st.execute(sql);
      return st.getUpdateCount();
    } finally {
      st.close();
    }
  }

  /** Binds the parameter values: by name (QueryParameter, @name) where the SQL names them, else in order. */
  private void bind(PreparedStatement ps, JdbcRow r, FieldSpec parameters) throws Exception {
    if (parameters == null) {
      return;
    }
    int count = ps.getParameterMetaData() == null ? parameters.size() : ps.getParameterMetaData().getParameterCount();
    for (int i = 0; i < count; i++) {
      Object p = null;
      String name = r.parameterNames != null && i < r.parameterNames.size() ? r.parameterNames.get(i) : null;
      Object named = name == null ? null : findNamed(parameters, name);
      if (named != null) {
        p = named;
      } else if (i < parameters.size()) {
        p = parameters.get(i);
      }
      int type = Types.OTHER;
      if (p instanceof QueryParameter) {
        type = ((QueryParameter) p).getType();
        p = ((QueryParameter) p).getValue();
      } else if (p instanceof Parameter) {
        type = ((Parameter) p).getSqlType();
        p = ((Parameter) p).getValue();
      }
      Object v = convertValue(p, type, -1);
      if (v == null) {
        ps.setNull(i + 1, type == Types.OTHER ? Types.VARCHAR : dialect.mapSqlType(type));
      } else {
        ps.setObject(i + 1, v);
      }
    }
  }

  private static Object findNamed(FieldSpec parameters, String name) {
    for (Object p : parameters) {
      String n = p instanceof QueryParameter ? ((QueryParameter) p).getName() : p instanceof Parameter ? ((Parameter) p).getName() : null;
      if (n != null) {
        if (n.equalsIgnoreCase(name) || n.equalsIgnoreCase("@" + name)) {
          return p;
        }
      }
    }
    return null;
  }

  /** A value of the engine as the driver takes it for a column of the given java.sql.Types type. */
  public Object convertValue(Object value, int sqlType, int size) throws Exception {
    if (value instanceof TypedValue) {
      value = ((TypedValue) value).getValue();
    }
    if (value instanceof String && isNumeric(sqlType)) {
      try {
        value = new java.math.BigDecimal(((String) value).trim());
      } catch (NumberFormatException e) {
        // not a number: the database says what it makes of the text
      }
    }
    return dialect.convertValue(value, sqlType);
  }

  private static boolean isNumeric(int sqlType) {
    switch (sqlType) {
      case Types.TINYINT:
      case Types.SMALLINT:
      case Types.INTEGER:
      case Types.BIGINT:
      case Types.REAL:
      case Types.FLOAT:
      case Types.DOUBLE:
      case Types.NUMERIC:
      case Types.DECIMAL:
        return true;
      default:
        return false;
    }
  }

  /** The value of the column (0-based) of the current row as the engine reads it. */
  protected Object readValue(ResultSet rs, int colIndex, int outputDataType) throws Exception {
    if (outputDataType == Types.TIMESTAMP) {
      return readTimestamp(rs, colIndex, timeZone);
    }
    Object v = rs.getObject(colIndex + 1);
    return rs.wasNull() ? null : v;
  }

  protected Timestamp readTimestamp(ResultSet rs, int colIndex, TimeZone tz) throws Exception {
    Object v = rs.getObject(colIndex + 1);
    if (v == null || v instanceof Timestamp) {
      return (Timestamp) v;
    }
    if (v instanceof String) {
      String s = ((String) v).replace('T', ' ');
      try {
        return Timestamp.valueOf(s.length() == 10 ? s + " 00:00:00" : s);
      } catch (IllegalArgumentException e) {
        return null;
      }
    }
    if (v instanceof Number) {
      return new Timestamp(((Number) v).longValue());
    }
    return rs.getTimestamp(colIndex + 1, Calendar.getInstance(tz));
  }

  // ------------------------------------------------------------------ writes

  /** An INSERT of the columns whose destination index is not -1, one parameter each. */
  public PreparedStatement prepareInsert(QualifiedName table, ColumnInfo[] columns, Integer[] destIndices) throws Exception {
    checkOpen();
    StringBuilder names = new StringBuilder();
    StringBuilder markers = new StringBuilder();
    for (int j = 0; j < destIndices.length; j++) {
      if (destIndices[j].intValue() != -1) {
        ColumnInfo col = columns[destIndices[j].intValue()];
        names.append(names.length() > 0 ? "," : "").append(dialect.quoteIdentifier(col.getName()));
        markers.append(markers.length() > 0 ? "," : "").append(dialect.getParameterMarker());
      }
    }
    String text = "INSERT INTO " + formatTableName(table) + " (" + names + ") VALUES (" + markers + ")";
    return connection.prepareStatement(text);
  }

  public void bindParameters(PreparedStatement stmt, Object[] row) throws Exception {
    for (int j = 0; j < row.length; j++) {
      Object v = convertValue(row[j], Types.OTHER, -1);
      if (v == null) {
        stmt.setNull(j + 1, Types.VARCHAR);
      } else {
        stmt.setObject(j + 1, v);
      }
    }
  }

  /** Creates the table with the columns (types from the dialect's TypeMapper, the key columns as its primary key). */
  public void createTable(QualifiedName table, ColumnInfo[] columns) throws Exception {
    createTable(table, columns, null);
  }

  /** Creates the table with the columns, the table options (the database's own, after the columns) given. */
  public void createTable(QualifiedName table, ColumnInfo[] columns, String tableOptions) throws Exception {
    StringBuilder sb = new StringBuilder("CREATE TABLE ").append(formatTableName(table)).append(" (");
    StringBuilder keys = new StringBuilder();
    TypeMapper types = dialect.getTypeMapper();
    for (int i = 0; i < columns.length; i++) {
      ColumnInfo c = columns[i];
      int size = c.getLength() > 0 ? c.getLength() : c.getPrecision();
      sb.append(i > 0 ? ", " : "").append(dialect.quoteIdentifier(c.getName())).append(' ')
          .append(types.getTypeName(dialect.mapSqlType(c.getType()), size, c.getScale()));
      if (c.isPrimaryKey()) {
        keys.append(keys.length() > 0 ? ", " : "").append(dialect.quoteIdentifier(c.getName()));
      }
    }
    if (keys.length() > 0) {
      sb.append(", PRIMARY KEY (").append(keys).append(')');
    }
    sb.append(')');
    if (!StringUtil.isEmpty(tableOptions)) {
      sb.append(' ').append(tableOptions);
    }
    executeUpdate(sb.toString());
  }

  /** Adds the column to the table. */
  public void addColumn(QualifiedName table, ColumnInfo c) throws Exception {
    int size = c.getLength() > 0 ? c.getLength() : c.getPrecision();
    executeUpdate("ALTER TABLE " + formatTableName(table) + " ADD " + dialect.quoteIdentifier(c.getName()) + " "
        + dialect.getTypeMapper().getTypeName(dialect.mapSqlType(c.getType()), size, c.getScale()));
  }

  public void dropTable(QualifiedName table) throws Exception {
    executeUpdate("DROP TABLE IF EXISTS " + formatTableName(table));
  }

  public boolean tableExists(QualifiedName table) throws Exception {
    ColumnInfo[] cols = getColumns(table.getCatalog(), table.getSchema(), table.getTable(), null);
    return cols != null && cols.length > 0;
  }

  /** Copies the table (CREATE TABLE AS SELECT); the destination is dropped first when overwriting. */
  public QualifiedName copyTable(QualifiedName src, QualifiedName dest, boolean isOverwrite, AlterOptions flag) throws Exception {
    QualifiedName target = new QualifiedName(normalizeName(dest.getCatalog()), normalizeName(dest.getSchema()),
        normalizeName(dest.getTable()));
    if (isOverwrite) {
      dropTable(target);
    }
    executeUpdate("CREATE TABLE " + formatTableName(target) + " AS SELECT * FROM " + formatTableName(src));
    return target;
  }

  /**
   * Alters the table so that it has the columns of the rows: with flag 1 (ALTER) and 2
   * (ADD_COLUMNS) the columns it lacks are added.
   */
  public AlterResult alterTable(EvalRow context, QualifiedName table, AlterOptions flag) throws Exception {
    AlterResult result = new AlterResult();
    if (!flag.isSet(AlterOptions.ALTER) || context == null) {
      return result;
    }
    ColumnInfo[] existing = getColumns(table.getCatalog(), table.getSchema(), table.getTable(), null);
    for (ColumnInfo c : context.getColumns()) {
      boolean found = false;
      for (ColumnInfo e : existing) {
        found |= e.getName().equalsIgnoreCase(c.getName());
      }
      if (!found && flag.has(AlterOptions.ADD_COLUMNS)) {
        int size = c.getLength() > 0 ? c.getLength() : c.getPrecision();
        String sql = "ALTER TABLE " + formatTableName(table) + " ADD " + dialect.quoteIdentifier(c.getName()) + " "
            + dialect.getTypeMapper().getTypeName(dialect.mapSqlType(c.getType()), size, c.getScale());
        executeUpdate(sql);
        result.statements.add(sql);
      }
    }
    return result;
  }

  /** The query of the largest value of the column (the last modified time of incremental caching). */
  protected String getMaxValueQuery(String targetColumnName, String catalog, String schema, String table) throws Exception {
    return "SELECT MAX(" + dialect.quoteIdentifier(targetColumnName) + ") FROM "
        + formatTableName(new QualifiedName(catalog, schema, table));
  }

  public Object getMaxValue(String column, QualifiedName table) throws Exception {
    EvalRow r = execute(new Selector(getMaxValueQuery(column, table.getCatalog(), table.getSchema(), table.getTable()), 1), null, 0);
    try {
      return r.next() ? r.getValue(0) : null;
    } finally {
      r.close();
    }
  }

  public void registerTempTable(QualifiedName table) {
    tempTables.add(table);
  }

  public void unregisterTempTable(QualifiedName table) {
    tempTables.remove(table);
  }

  // ------------------------------------------------------------------ transfers (RowTransfer)

  /** The locale of the messages of this database's log lines (the Locale setting; null: the JVM's). */
  public Object getLocale() {
    return settings.get("Locale");
  }

  /** The table name as the database stores it (upper case where it stores names so). */
  public QualifiedName resolveTableName(QualifiedName table, boolean create) {
    return new QualifiedName(normalizeName(table.getCatalog()), normalizeName(table.getSchema()), normalizeName(table.getTable()));
  }

  /** The options the tables of transfers are made with (the TableOptions setting), or "". */
  public String getTableOptions(boolean temporary) {
    String options = settings.get("TableOptions");
    return options == null ? "" : options;
  }

  /** The bulk copy rows are transferred with on this database, or null: batches of INSERTs. */
  public BulkWriter createBulkCopy(TransferOptions options) throws Exception {
    return null;
  }

  /**
   * Makes the temporary table of a transfer into the table with the table's columns (no key: the
   * rows are merged by the table's key); an old one is dropped first when dropExisting.
   */
  public QualifiedName createTempTable(QualifiedName table, QualifiedName temp, boolean dropExisting, TransferOptions options)
      throws Exception {
    if (dropExisting && tableExists(temp)) {
      dropTable(temp);
    }
    ColumnInfo[] columns = TransferHelper.toColumns(getColumns(table.getCatalog(), table.getSchema(), table.getTable(), null), this);
    createTable(temp, columns, options != null && options.useTableOptions ? getTableOptions(true) : null);
    return temp;
  }

  /** The names of the columns of the target the source also has, quoted and separated by commas. */
  String commonColumns(QualifiedName source, QualifiedName target) throws Exception {
    StringBuilder names = new StringBuilder();
    for (String c : commonColumnNames(source, target)) {
      names.append(names.length() > 0 ? ", " : "").append(dialect.quoteIdentifier(c));
    }
    return names.toString();
  }

  private List<String> commonColumnNames(QualifiedName source, QualifiedName target) throws Exception {
    ColumnInfo[] from = getColumns(source.getCatalog(), source.getSchema(), source.getTable(), null);
    List<String> names = new ArrayList<String>();
    for (ColumnInfo c : getColumns(target.getCatalog(), target.getSchema(), target.getTable(), null)) {
      for (ColumnInfo f : from) {
        if (f.getName().equalsIgnoreCase(c.getName())) {
          names.add(c.getName());
          break;
        }
      }
    }
    return names;
  }

  /** The indexes (in the list) of the key columns of the table. */
  private int[] keyIndexes(QualifiedName table, List<String> columns) throws Exception {
    List<Integer> keys = new ArrayList<Integer>();
    for (PrimaryKeyInfo k : getPrimaryKeys(table.getCatalog(), table.getSchema(), table.getTable())) {
      for (int i = 0; i < columns.size(); i++) {
        if (columns.get(i).equalsIgnoreCase(k.getColumnName())) {
          keys.add(i);
        }
      }
    }
    int[] result = new int[keys.size()];
    for (int i = 0; i < result.length; i++) {
      result[i] = keys.get(i);
    }
    return result;
  }

  /**
   * Merges the rows of the source table into the target: the rows of the same key updated, the
   * others added (the dialect's MERGE, ON CONFLICT or ON DUPLICATE KEY); a target without a key
   * has the rows added.
   */
  public int upsert(QualifiedName source, QualifiedName target, TransferOptions options) throws Exception {
    List<String> columns = commonColumnNames(source, target);
    int[] keys = keyIndexes(target, columns);
    if (keys.length == 0) {
      return TransferHelper.copyRows(this, source, target);
    }
    return executeUpdate(dialect.buildMerge(formatTableName(target), formatTableName(source), columns, keys));
  }

  /**
   * Merges the rows of the source table into the target in two statements: the rows whose key the
   * target lacks inserted, then the others updated.
   */
  public int insertThenUpdate(QualifiedName source, QualifiedName target, TransferOptions options) throws Exception {
    List<String> columns = commonColumnNames(source, target);
    int[] keys = keyIndexes(target, columns);
    if (keys.length == 0) {
      return TransferHelper.copyRows(this, source, target);
    }
    String t = formatTableName(target);
    String s = formatTableName(source);
    StringBuilder match = new StringBuilder();
    StringBuilder names = new StringBuilder();
    StringBuilder sets = new StringBuilder();
    for (int i = 0; i < columns.size(); i++) {
      String c = dialect.quoteIdentifier(columns.get(i));
      names.append(i > 0 ? ", " : "").append(c);
      boolean key = false;
      for (int k : keys) {
        key |= k == i;
      }
      if (key) {
        match.append(match.length() > 0 ? " AND " : "").append(t).append('.').append(c).append(" = ").append(s).append('.').append(c);
      } else {
        sets.append(sets.length() > 0 ? ", " : "").append(c).append(" = (SELECT ").append(s).append('.').append(c).append(" FROM ")
            .append(s).append(" WHERE {match})");
      }
    }
    int count = executeUpdate("INSERT INTO " + t + " (" + names + ") SELECT " + names + " FROM " + s + " WHERE NOT EXISTS (SELECT 1 FROM "
        + t + " WHERE " + match + ")");
    if (sets.length() > 0) {
      count += executeUpdate("UPDATE " + t + " SET " + sets.toString().replace("{match}", match) + " WHERE EXISTS (SELECT 1 FROM " + s
          + " WHERE " + match + ")");
    }
    return count;
  }

  // ------------------------------------------------------------------ metadata

  protected String getCatalogName(MetadataRow rs) throws Exception {
    return rs.getString("TABLE_CAT");
  }

  protected String getSchemaName(MetadataRow rs) throws Exception {
    return rs.getString("TABLE_SCHEM");
  }

  @Override
  public NameList[] getCatalogs() throws Exception {
    checkOpen();
    List<NameList> result = new ArrayList<NameList>();
    ResultSet rs = connection.getMetaData().getCatalogs();
    try {
      while (rs.next()) {
        result.add(new NameList(rs.getString(1), null));
      }
    } finally {
      rs.close();
    }
    return result.toArray(new NameList[0]);
  }

  @Override
  public Schema[] getSchemas(String catalogName) throws Exception {
    checkOpen();
    List<Schema> result = new ArrayList<Schema>();
    ResultSet rs = connection.getMetaData().getSchemas();
    try {
      while (rs.next()) {
        result.add(new Schema(catalogName, rs.getString(1), null));
      }
    } finally {
      rs.close();
    }
    return result.toArray(new Schema[0]);
  }

  @Override
  public TableInfo[] getTables(String catalogName, String schemaName, String tableName, String[] tableTypes) throws Exception {
    checkOpen();
    List<TableInfo> result = new ArrayList<TableInfo>();
    MetadataRow rs = new MetadataRow(connection.getMetaData().getTables(catalogName, schemaName,
        tableName == null ? "%" : normalizeName(tableName), tableTypes));
    try {
      while (rs.next()) {
        result.add(new TableInfo(getCatalogName(rs), getSchemaName(rs), rs.getString("TABLE_NAME"),
            rs.getString("TABLE_TYPE"), rs.getString("REMARKS"), null));
      }
    } finally {
      rs.close();
    }
    return result.toArray(new TableInfo[0]);
  }

  /** The columns of the table (null or empty when it does not exist). */
  @Override
  public ColumnInfo[] getColumns(String catalogName, String schemaName, String tableName, String columnFilter) throws Exception {
    checkOpen();
    List<String> keys = new ArrayList<String>();
    try {
      for (PrimaryKeyInfo k : readPrimaryKeys(tableName)) {
        keys.add(k.getColumnName());
      }
    } catch (Exception e) {
      // a table that does not exist (SQLite says so here): no keys, and no columns below
    }
    List<ColumnInfo> result = new ArrayList<ColumnInfo>();
    MetadataRow rs = new MetadataRow(connection.getMetaData().getColumns(catalogName, schemaName, normalizeName(tableName),
        columnFilter == null ? "%" : columnFilter));
    try {
      while (rs.next()) {
        result.add(readColumn(rs, keys, catalogName, schemaName, tableName));
      }
    } finally {
      rs.close();
    }
    return result.toArray(new ColumnInfo[0]);
  }

  protected ColumnInfo readColumn(MetadataRow rs, List<String> primaryKeys, String catalog, String schema, String table) throws Exception {
    String name = rs.getString("COLUMN_NAME");
    int type = mapImportType(rs.getIntOr("DATA_TYPE", Types.VARCHAR));
    int size = rs.getIntOr("COLUMN_SIZE", 0);
    return new ColumnInfo(rs.getInt("ORDINAL_POSITION"), rs.getStringOr("TABLE_CAT", catalog), rs.getStringOr("TABLE_SCHEM", schema),
        rs.getStringOr("TABLE_NAME", table), name, type, 0, size, TypeSizes.getPrecision(type, size), rs.getInt("DECIMAL_DIGITS"),
        primaryKeys != null && primaryKeys.contains(name), StringUtil.toBoolean(rs.getString("IS_AUTOINCREMENT"), false),
        false, rs.getInt("NULLABLE") != 0, false, false, false, null, rs.getString("REMARKS"), null);
  }

  public PrimaryKeyInfo[] getPrimaryKeys(String catalogName, String schemaName, String tableName) throws Exception {
    return readPrimaryKeys(tableName);
  }

  protected PrimaryKeyInfo[] readPrimaryKeys(String table) throws Exception {
    checkOpen();
    List<PrimaryKeyInfo> result = new ArrayList<PrimaryKeyInfo>();
    MetadataRow rs = new MetadataRow(connection.getMetaData().getPrimaryKeys(null, null, normalizeName(table)));
    try {
      while (rs.next()) {
        result.add(readPrimaryKey(rs, null, null));
      }
    } finally {
      rs.close();
    }
    return result.toArray(new PrimaryKeyInfo[0]);
  }

  protected PrimaryKeyInfo readPrimaryKey(MetadataRow rs, String tableCatalog, String tableSchema) throws Exception {
    return new PrimaryKeyInfo(getCatalogName(rs), getSchemaName(rs), rs.getString("TABLE_NAME"), rs.getString("COLUMN_NAME"),
        rs.getShort("KEY_SEQ"), rs.getString("PK_NAME"));
  }

  /** The foreign keys of the table. */
  public IndexInfo[] getForeignKeys(String catalog, String schema, String table, int unique) throws Exception {
    return readForeignKeys(table, unique);
  }

  protected IndexInfo[] readForeignKeys(String table, int unique) throws Exception {
    checkOpen();
    List<IndexInfo> result = new ArrayList<IndexInfo>();
    MetadataRow rs = new MetadataRow(connection.getMetaData().getImportedKeys(null, null, normalizeName(table)));
    try {
      while (rs.next()) {
        result.add(readForeignKey(rs, null, null));
      }
    } finally {
      rs.close();
    }
    return result.toArray(new IndexInfo[0]);
  }

  protected IndexInfo readForeignKey(MetadataRow rs, String foreignCatalog, String foreignSchema) throws Exception {
    return new IndexInfo(rs.getString("FKTABLE_CAT"), rs.getString("FKTABLE_SCHEM"), rs.getString("FKTABLE_NAME"),
        rs.getString("FKCOLUMN_NAME"), rs.getString("PK_NAME"), rs.getString("FK_NAME"), rs.getString("PKTABLE_CAT"),
        rs.getString("PKTABLE_SCHEM"), rs.getString("PKTABLE_NAME"), rs.getString("PKCOLUMN_NAME"));
  }

  @Override
  public IndexInfo[] getIndexInfo(String catalogName, String schemaName, String tableName, int metaDataType) throws Exception {
    return getForeignKeys(catalogName, schemaName, tableName, metaDataType);
  }

  /** The java.sql.Types type the engine reads a column of the driver's type as. */
  protected int mapImportType(int importType) {
    return mapExternalType(importType);
  }

  protected int mapExternalType(int externalType) {
    return externalType;
  }

  /** The data types of the database (empty: the dialect's TypeMapper decides). */
  protected Vector getDataTypes() {
    return new Vector();
  }

  /** The native type name of a java.sql.Types type: from getDataTypes(), else the TypeMapper's. */
  protected String getTypeName(int sqlType) {
    for (Object o : getDataTypes()) {
      DataTypeInfo t = (DataTypeInfo) o;
      if (t.sqlType == sqlType) {
        return t.nativeName;
      }
    }
    return dialect.getTypeMapper().getTypeName(sqlType, -1, -1);
  }

  /** Whether a column of the type can be used in WHERE ("true"/"false"). */
  protected String getSearchable(int sqlType, String typeName) {
    switch (sqlType) {
      case Types.BLOB:
      case Types.CLOB:
      case Types.LONGVARBINARY:
        return "false";
      default:
        return "true";
    }
  }

  // ------------------------------------------------------------------ ResultSource

  @Override
  public ProcedureInfo[] getProcedures(String catalogName, String schemaName, String procName) throws Exception {
    return new ProcedureInfo[0];
  }

  @Override
  public PrivilegeInfo[] getPrivileges(String catalogName, String schemaName, String tableName) throws Exception {
    return new PrivilegeInfo[0];
  }

  @Override
  public RowIdInfo[] getBestRowIdentifier(String catalogName, String schemaName, String tableName) throws Exception {
    return new RowIdInfo[0];
  }

  @Override
  public boolean hasMore() {
    return false;
  }

  @Override
  public void setAutoCommit(boolean autoCommit) throws Exception {
    checkOpen();
    connection.setAutoCommit(autoCommit);
  }

  public boolean getAutoCommit() throws Exception {
    checkOpen();
    return connection.getAutoCommit();
  }

  public void commit() throws Exception {
    if (connection != null && !connection.getAutoCommit()) {
      connection.commit();
    }
  }

  public void rollback() throws Exception {
    if (connection != null && !connection.getAutoCommit()) {
      connection.rollback();
    }
  }

  @Override
  public void reset() {
  }

  @Override
  public void close() throws Exception {
    synchronized (lock) {
      if (connection != null) {
        try {
          connection.close();
        } finally {
          connection = null;
        }
      }
    }
  }

  @Override
  public void seek(int offset) {
  }

  @Override
  public void setListener(Row listener) {
  }

  @Override
  public void cleanup() throws Exception {
    for (QualifiedName t : new Vector<QualifiedName>(tempTables)) {
      try {
        dropTable(t);
      } catch (Exception e) {
        log("The temporary table " + t + " could not be dropped: " + StringUtil.getMessage(e), 2);
      }
    }
    tempTables.clear();
  }

  @Override
  public Link getLink(Row row) {
    return null;
  }

  @Override
  public void startWrite() throws Exception {
    setAutoCommit(false);
  }

  @Override
  public void finishWrite() throws Exception {
    commit();
    setAutoCommit(true);
  }

  /** Commits what was written (a transaction left open by startWrite). */
  @Override
  public void flushBuffer() throws Exception {
    commit();
  }

  @Override
  public void ensureAuthenticated(Object caller) {
  }

  @Override
  public ResultSource getDelegate() {
    return null;
  }

  // ------------------------------------------------------------------ rows

  /** A statement prepared on the database: its SQL and the names of its parameters in order. */
  static final class JdbcRow implements Row {
    private final Selector selector;
    private final ArgumentList statement;
    final String sql;
    final List<String> parameterNames;
    private boolean closed;

    JdbcRow(Selector selector, ArgumentList statement, String sql, List<String> parameterNames) {
      this.selector = selector;
      this.statement = statement;
      this.sql = sql;
      this.parameterNames = parameterNames;
    }

    @Override
    public Selector getSelector() {
      return selector;
    }

    @Override
    public ArgumentList getStatement() {
      return statement;
    }

    public String getSql() {
      return sql;
    }

    @Override
    public boolean isClosed() {
      return closed;
    }

    @Override
    public void close() {
      closed = true;
    }
  }

  /** The rows of a query of the database. */
  final class JdbcCursor implements EvalRow {
    private final Statement statement;
    private final ResultSet rs;
    private ColumnInfo[] columns;
    private int row = -1;

    JdbcCursor(Statement statement, ResultSet rs) {
      this.statement = statement;
      this.rs = rs;
    }

    @Override
    public boolean next() throws Exception {
      boolean more = rs.next();
      if (more) {
        row++;
      }
      return more;
    }

    @Override
    public Object getValue(int index) throws Exception {
      return readValue(rs, index, getColumns()[index].getType());
    }

    @Override
    public ColumnInfo[] getColumns() throws Exception {
      if (columns == null) {
        ResultSetMetaData md = rs.getMetaData();
        columns = new ColumnInfo[md.getColumnCount()];
        for (int i = 0; i < columns.length; i++) {
          int type = mapImportType(md.getColumnType(i + 1));
          columns[i] = new ColumnInfo(i, md.getCatalogName(i + 1), md.getSchemaName(i + 1), md.getTableName(i + 1),
              md.getColumnLabel(i + 1), type, 0, md.getColumnDisplaySize(i + 1), md.getPrecision(i + 1), md.getScale(i + 1),
              false, md.isAutoIncrement(i + 1), md.isCaseSensitive(i + 1), md.isNullable(i + 1) != 0, md.isReadOnly(i + 1),
              false, md.isCurrency(i + 1), md.getColumnLabel(i + 1), null, null);
        }
      }
      return columns;
    }

    @Override
    public int getRowIndex() {
      return row;
    }

    @Override
    public void close() throws Exception {
      try {
        rs.close();
      } finally {
        statement.close();
      }
    }
  }

  /** The result of a statement that changes rows: no rows, the number changed. */
  static final class UpdateCount implements EvalRow {
    private final int count;

    UpdateCount(int count) {
      this.count = count;
    }

    @Override
    public boolean next() {
      return false;
    }

    @Override
    public Object getValue(int index) throws Exception {
      throw new ProviderException("EvalRow", "The statement returned no rows.");
    }

    @Override
    public ColumnInfo[] getColumns() {
      return new ColumnInfo[0];
    }

    @Override
    public int getUpdateCount() {
      return count;
    }

    @Override
    public void close() {
    }
  }
}
