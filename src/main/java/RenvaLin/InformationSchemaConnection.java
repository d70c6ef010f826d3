/*
 * Answers metadata queries from a set of INFORMATION_SCHEMA-style tables rather than from a real
 * data source. execute reads the statement attached to a row. Statements without a table are
 * answered directly through SystemQuery. Otherwise the table name is matched case-insensitively to
 * a reader built over the column layout the SchemaProvider returns for that table, and names
 * outside the fixed list are looked up in the custom table map. The chosen reader gets the logger
 * and database name, executes, and its outcome is logged with timing. Most other interface methods
 * return empty arrays or null, or do nothing.
 */
package RenvaLin;

import java.util.Hashtable;

class InformationSchemaConnection implements MetadataConnection2, ResultSource {
  
  /**
   * Passed to most of the specialised metadata readers that execute builds.
   */
  private final ServerDatabaseList metadataFactory;

  
  /**
   * Replaced through setSession; handed to SystemQuery in execute and to each ResultCursor made by
   * prepare.
   */
  private ConnectionBase session;

  
  /**
   * Used only by the readers built for the User and db tables.
   */
  private final AccessControl accessControl;

  
  /**
   * Extra tables looked up by normalized name when a table name matches none of the fixed names.
   */
  private final Hashtable<String, CustomTable> customTables;

  
  /**
   * Set on every reader before it executes and used as the source of each log entry.
   */
  private final String databaseName;

  
  /**
   * May be null; execute checks for null before each log call.
   */
  private final ErrorListener logger;

  
  /**
   * Supplies the column layout for every built-in table; getColumns and the table branches of
   * execute dereference it, so setSchemaProvider must be called first.
   */
  private SchemaProvider schemaProvider;

  
  public InformationSchemaConnection(ConnectionBase session, AccessControl accessControl, ServerDatabaseList metadataFactory, Hashtable<String, CustomTable> nativeTables, String databaseName, ErrorListener logger) {
    this.session = session;
    this.accessControl = accessControl;
    this.metadataFactory = metadataFactory;
    // The reference is stored as given, so later changes the caller makes to the map are seen by
    // execute.
    this.customTables = nativeTables;
    this.databaseName = databaseName;
    this.logger = logger;
  }
  
  public void setSchemaProvider(SchemaProvider provider) {
    this.schemaProvider = provider;
  }

  
  @Override
  public StatementHandle createStatement(Selector statement) throws Exception {
    // A new StatementFactory is made on every call, and nothing from this connection is passed to
    // it.
    StatementFactory factory = new StatementFactory();
    return factory.createStatement(statement);
  }

  
  @Override
  public StatementHandle createPreparedStatement(Selector statement) throws Exception {
    StatementFactory factory = new StatementFactory();
    return factory.createPreparedStatement(statement);
  }

  
  @Override
  public void setSession(ConnectionBase session) {
    this.session = session;
  }

  
  @Override
  public boolean hasMore() throws Exception {
    return false;
  }

  
  @Override
  public void setAutoCommit(boolean autoCommit) throws Exception {
  }

  
  @Override
  public void startWrite() throws Exception {
  }

  
  @Override
  public void finishWrite() throws Exception {
  }

  
  @Override
  public void seek(int rows) throws Exception {
  }

  
  @Override
  public void close() throws Exception {
  }

  
  @Override
  public NameList[] getCatalogs() throws Exception {
    return new NameList[0];
  }

  
  @Override
  public Schema[] getSchemas(String catalog) throws Exception {
    return new Schema[0];
  }

  
  @Override
  public TableInfo[] getTables(String catalog, String schema, String procedure, String[] types) throws Exception {
    return new TableInfo[0];
  }

  
  @Override
  public ColumnInfo[] getColumns(String catalog, String schema, String table, String column) throws Exception {
    // Unlike the other catalog methods, this one is answered from the schema provider, so it fails
    // if no provider has been set.
    return this.schemaProvider.getTableInfo(catalog, schema, table, column);
  }

  
  @Override
  public PrimaryKeyInfo[] getPrimaryKeys(String catalog, String schema, String table) throws Exception {
    return new PrimaryKeyInfo[0];
  }

  
  @Override
  public IndexInfo[] getIndexInfo(String catalog, String schema, String table, int unique) throws Exception {
    return new IndexInfo[0];
  }

  
  @Override
  public ProcedureInfo[] getProcedures(String catalog, String schema, String table) throws Exception {
    return new ProcedureInfo[0];
  }

  
  @Override
  public PrivilegeInfo[] getPrivileges(String catalog, String schema, String table) throws Exception {
    return new PrivilegeInfo[0];
  }

  
  @Override
  public RowIdInfo[] getBestRowIdentifier(String catalog, String schema, String table) throws Exception {
    return new RowIdInfo[0];
  }

  
  @Override
  public Row prepare(Selector selector) throws Exception {
    // The returned cursor is built from the session held at the time of this call and the given
    // selector.
    return new ResultCursor(this.session, selector);
  }

  
  @Override
  public Link getLink(Row row) throws Exception {
    return null;
  }

  
  @Override
  public EvalRow execute(Row row, FieldSpec fields, int maxRows) throws Exception {
    Selector selector = row.getSelector();
    ArgumentList args = row.getStatement();
    // A row with no statement, or a statement with no parsed body, yields the result of an empty
    // ChainedTask instead of an error.
    if (null == args || null == args.getStatement())
      return (new ChainedTask(new ColumnFactory[0])).execute(); 
    // Statements without a FROM clause are evaluated directly
    if (null == args.getStatement().getTableName()) {
      // The query gets the session and arguments before prepare runs, and its fetch result is
      // returned without the timing log written for table queries below.
      SystemQuery systemQuery = new SystemQuery();
      systemQuery.setContext(this.session);
      systemQuery.setArguments(args);
      systemQuery.setMode(1);
      systemQuery.prepare();
      return systemQuery.fetch(fields);
    } 
    MetadataReaderBase query = null;
    String sql = null;
    // The SQL text is used only in the log messages; when the arguments carry no SQL text, it is
    // rebuilt by formatting them with the MySQL dialect.
    if (args.getSql() != null) {
      sql = args.getSql();
    } else {
      sql = SqlDialect.forName("MySQL").format(args.toString());
    } 
    // The clock starts before any reader is built, so the logged duration covers the run calls in
    // the branches below as well as execute.
    long startTime = System.currentTimeMillis();
    String name = args.getStatement().getTableName().getTable();
    // NameParts splits the name and reads the statement, giving the schema and table filters that
    // the readers accepting them receive.
    NameParts nameParts = new NameParts(name);
    nameParts.read(args.getStatement());
    String schemaName = nameParts.getSchema();
    String tableName = nameParts.getTable();
    // Each branch fetches its table's column layout from the schema provider under
    // INFORMATION_SCHEMA and wraps it for the reader. For example, a query on tables matches the
    // TABLES branch, whose reader gets the schema filter and arguments and is run before the
    // shared execute call below.
    if (StringUtil.equalsIgnoreCase("SCHEMATA", name)) {
      query = new SchemasQuery(this.metadataFactory, TableWrapper.wrap(this.schemaProvider.getTableInfo((String)null, "INFORMATION_SCHEMA", "SCHEMATA", (String)null)));
      query.setArguments(args);
      query.run();
    } else if (StringUtil.equalsIgnoreCase("TABLES", name)) {
      query = new TablesMetadataQuery(this.metadataFactory, TableWrapper.wrap(this.schemaProvider.getTableInfo((String)null, "INFORMATION_SCHEMA", "TABLES", (String)null)));
      query.setSchema(schemaName);
      query.setArguments(args);
      query.run();
    } else if (StringUtil.equalsIgnoreCase("VIEWS", name)) {
      query = new ViewsQuery(this.metadataFactory, TableWrapper.wrap(this.schemaProvider.getTableInfo((String)null, "INFORMATION_SCHEMA", "VIEWS", (String)null)));
      query.setArguments(args);
      query.setSchema(schemaName);
      query.run();
    } else if (StringUtil.equalsIgnoreCase("COLUMNS", name)) {
      query = new ColumnsQuery(this.metadataFactory, TableWrapper.wrap(this.schemaProvider.getTableInfo((String)null, "INFORMATION_SCHEMA", "COLUMNS", (String)null)));
      query.setArguments(args);
      query.setSchema(schemaName);
      query.setTable(tableName);
      query.run();
    } else if (StringUtil.equalsIgnoreCase("TRIGGERS", name)) {
      // TRIGGERS, REFERENTIAL_CONSTRAINTS and the tables_priv, columns_priv and procs_priv tables
      // get a ChainedTask over the layout alone, with no arguments, filters or run call.
      query = new ChainedTask(TableWrapper.wrap(this.schemaProvider.getTableInfo((String)null, "INFORMATION_SCHEMA", "TRIGGERS", (String)null)));
    } else if (StringUtil.equalsIgnoreCase("STATISTICS", name)) {
      query = new StatisticsQuery(this.metadataFactory, TableWrapper.wrap(this.schemaProvider.getTableInfo((String)null, "INFORMATION_SCHEMA", "STATISTICS", (String)null)));
      query.setSchema(schemaName);
      query.setTable(tableName);
      query.setArguments(args);
      query.run();
    } else if (StringUtil.equalsIgnoreCase("ROUTINES", name)) {
      query = new RoutinesQuery(this.metadataFactory, TableWrapper.wrap(this.schemaProvider.getTableInfo((String)null, "INFORMATION_SCHEMA", "ROUTINES", (String)null)));
      query.setArguments(args);
      query.setSchema(schemaName);
      query.run();
    } else if (StringUtil.equalsIgnoreCase("PARAMETERS", name)) {
      query = new ParametersQuery(this.metadataFactory, TableWrapper.wrap(this.schemaProvider.getTableInfo((String)null, "INFORMATION_SCHEMA", "PARAMETERS", (String)null)));
      query.setArguments(args);
      query.setSchema(schemaName);
      query.setTable(tableName);
      query.run();
    } else if (StringUtil.equalsIgnoreCase("REFERENTIAL_CONSTRAINTS", name)) {
      query = new ChainedTask(TableWrapper.wrap(this.schemaProvider.getTableInfo((String)null, "INFORMATION_SCHEMA", "REFERENTIAL_CONSTRAINTS", (String)null)));
    } else if (StringUtil.equalsIgnoreCase("KEY_COLUMN_USAGE", name)) {
      query = new KeyColumnUsageQuery(this.metadataFactory, TableWrapper.wrap(this.schemaProvider.getTableInfo((String)null, "INFORMATION_SCHEMA", "KEY_COLUMN_USAGE", (String)null)));
      query.setArguments(args);
      query.setSchema(schemaName);
      query.setTable(tableName);
      query.run();
    } else if (StringUtil.equalsIgnoreCase("TABLE_CONSTRAINTS", name)) {
      query = new PrimaryKeyReader(this.metadataFactory, TableWrapper.wrap(this.schemaProvider.getTableInfo((String)null, "INFORMATION_SCHEMA", "TABLE_CONSTRAINTS", (String)null)));
      query.setSchema(schemaName);
      query.setTable(tableName);
      query.setArguments(args);
      query.run();
    } else if (StringUtil.equalsIgnoreCase("User", name)) {
      // Unlike db, the User reader gets no arguments and is not run here; only the shared execute
      // call below is made on it.
      query = new UserGrantBuilder(this.accessControl, TableWrapper.wrap(this.schemaProvider.getTableInfo((String)null, "INFORMATION_SCHEMA", "User", (String)null)));
    } else if (StringUtil.equalsIgnoreCase("db", name)) {
      query = new GrantTableReader(this.accessControl, TableWrapper.wrap(this.schemaProvider.getTableInfo((String)null, "INFORMATION_SCHEMA", "db", (String)null)));
      query.setArguments(args);
      query.run();
    } else if (StringUtil.equalsIgnoreCase("tables_priv", name)) {
      query = new ChainedTask(TableWrapper.wrap(this.schemaProvider.getTableInfo((String)null, "INFORMATION_SCHEMA", "tables_priv", (String)null)));
    } else if (StringUtil.equalsIgnoreCase("columns_priv", name)) {
      query = new ChainedTask(TableWrapper.wrap(this.schemaProvider.getTableInfo((String)null, "INFORMATION_SCHEMA", "columns_priv", (String)null)));
    } else if (StringUtil.equalsIgnoreCase("procs_priv", name)) {
      query = new ChainedTask(TableWrapper.wrap(this.schemaProvider.getTableInfo((String)null, "INFORMATION_SCHEMA", "procs_priv", (String)null)));
    } else if (StringUtil.equalsIgnoreCase("proc", name)) {
      query = new ProcedureQuery(this.metadataFactory, TableWrapper.wrap(this.schemaProvider.getTableInfo((String)null, "INFORMATION_SCHEMA", "proc", (String)null)));
      query.setArguments(args);
      query.setSchema(schemaName);
      query.run();
    } else if (StringUtil.equalsIgnoreCase("CHARACTER_SETS", name)) {
      // Character sets and collations need neither the metadata factory nor the arguments.
      query = new CharacterSetsQuery(TableWrapper.wrap(this.schemaProvider.getTableInfo((String)null, "INFORMATION_SCHEMA", "CHARACTER_SETS", (String)null)));
    } else if (StringUtil.equalsIgnoreCase("COLLATIONS", name)) {
      query = new CollationListStatement(TableWrapper.wrap(this.schemaProvider.getTableInfo((String)null, "INFORMATION_SCHEMA", "COLLATIONS", (String)null)));
    } else if (this.customTables.containsKey(StringUtil.normalize(name))) {
      query = this.customTables.get(StringUtil.normalize(name));
    } 
    // An unknown table is reported with the statement text, using the original SQL when present
    // and otherwise regenerating it from the parsed node.
    if (null == query) {
      String queryString = args.getSql();
      if (StringUtil.isEmpty(queryString)) {
        SqlWriter writer = new SqlWriter();
        queryString = writer.write(args.getNode());
      } 
      throw SqlErrors.create("INFORMATION_SCHEMA", "The SQL statement '{0}' is not supported.", new Object[] { queryString });
    } 
    // Every reader, including one taken from the custom table map, receives the logger and
    // database name before it executes.
    query.setLogger(this.logger);
    query.setDatabase(this.databaseName);
    try {
      EvalRow resultRaw = query.execute();
      // The duration is the milliseconds since startTime; for example, a start at 1000 and an end
      // at 1040 logs 40 ms together with the result's row count.
      if (this.logger != null)
        this.logger.log(2, this.databaseName, Messages.format("The {0} was successful: {1} affected results ({2} ms).", new Object[] { "system query [" + Texts.shorten(sql) + "]", Integer.valueOf(resultRaw.getRowCount()), Long.valueOf(System.currentTimeMillis() - startTime) })); 
      return resultRaw;
    } catch (Exception e) {
      // A failure is logged with the exception type and message and then rethrown unchanged, so
      // the caller still sees the reader's own exception.
      if (this.logger != null)
        this.logger.log(0, this.databaseName, Messages.format("The {0} failed: {1}. Error: {2}.", new Object[] { "system query [" + Texts.shorten(sql) + "]", StringUtil.exceptionType(e) + " - " + StringUtil.getMessage(e) })); 
      throw e;
    } 
  }

  
  @Override
  public void flushBuffer() throws Exception {
  }

  
  @Override
  public void cleanup() throws Exception {
  }

  
  @Override
  public void reset() throws Exception {
  }

  
  @Override
  public ResultSource getDelegate() throws Exception {
    return null;
  }

  
  @Override
  public void setListener(Row row) throws Exception {
  }
}
