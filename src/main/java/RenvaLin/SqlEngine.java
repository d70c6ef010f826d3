package RenvaLin;

/**
 * The SQL engine of a connection (its FormulaEvaluationContext): it prepares the driver's
 * statements (prepare: parsed once) and runs them (execute: the statement the factory makes for
 * it, evaluated by the engine), reading the tables of the workbook through the result source under
 * it (the provider's route). Metadata calls pass on to that source.
 */
class SqlEngine extends AbstractWrapper implements FormulaEvaluationContext {
  public SqlEngine(ConnectionBase connection, ResultSource source) {
    super(connection, source);
  }

  private Row parentStatement;

  /**
   * Prepares a statement of the driver: a selector of SQL text, an ArgumentList or a statement
   * node, parsed once (a syntax error is thrown here).
   */
  @Override
  public Row prepare(Selector selector) throws Exception {
    return compile(selector);
  }

  /**
   * Runs a prepared statement with the parameter values given; fetchSize is the number of rows
   * the caller reads at a time (0: any).
   */
  @Override
  public EvalRow execute(Row row, FieldSpec parameters, int fetchSize) throws Exception {
    Options options = row instanceof CompiledExpression ? ((CompiledExpression) row).getOptions() : null;
    ScriptContext scope = createScope(row, row.getStatement(), parameters, options);
    return new QueryExecutor(this, scope, options != null && options.isScrollable()).execute(fetchSize);
  }

  @Override
  public CompiledExpression compile(Selector selector) throws Exception {
    return CompiledExpression.compile(selector);
  }

  @Override
  public ScriptContext createScope(Row row, ArgumentList statement, FieldSpec parameters, Options options) {
    Row parent = row instanceof ScriptContext ? row : parentStatement;
    QueryScope scope = new QueryScope(row == null ? null : row.getSelector(), statement, parent);
    scope.setParameters(parameters);
    if (options != null) {
      scope.setOptions(options.toContextOptions());
    }
    return scope;
  }

  /** Runs the statement of the scope: the statement the factory makes for it, executed. */
  @Override
  public EvalRow runStatement(ScriptContext scope, int fetchSize, boolean forwardOnly) throws Exception {
    QueryScope s = (QueryScope) scope;
    if (TableFunctions.hasCrossApply(s.getBlockState())) {
      // CROSS APPLY of table-valued functions: the statement rewritten into joins (CrossApplyRewriter)
      return new CrossApplyRewriter(s, new EvaluationScope(fetchSize, !forwardOnly)).run(this);
    }
    s.getOptions().setFetchSize(fetchSize);
    s.getOptions().setForwardOnly(forwardOnly);
    ExecutableStatement statement = new StatementFactory().create(this, s);
    Node node = s.getStatement() == null ? null : s.getStatement().getNode();
    if (connection.getBoolean("Offline", false) && CacheStore.isCacheable(node) && SourcePlanner.runs(node)) {
      // Offline: the rows come from the cache database
      return connection.getCacheManager().getStore().query(s.getStatement(), s.getParameters());
    }
    if (connection.getBoolean("Offline", false)) {
      // Offline, other queries: what the cache database runs of them, the engine the rest (SourcePlanner)
      EvalRow planned = SourcePlanner.run(connection, s);
      if (planned != null) {
        return planned;
      }
    }
    EvalRow rows = statement.execute(s.getParameters());
    if (connection.getBoolean("AutoCache", false) && CacheStore.isCacheable(node)) {
      rows = connection.getCacheManager().getStore().cache(node.getTableName(), rows, CacheStore.coversTable(node));
    }
    return rows;
  }

  /** The provider keeps no cache of tables, so there are no cache checks to evaluate. */
  @Override
  public CheckCacheHandler createEvaluator(Node statement, Context context, QualifiedName table, JoinKind join)
      throws Exception {
    throw new ProviderException("ExecutionException", Messages.format(
        "The provider keeps no cache of the table {0}: there is nothing to check.", table));
  }

  /** The connection, whose capabilities, dates and functions the statements use. */
  @Override
  public Capabilities getConnection() {
    return connection;
  }

  /** The source the provider's operations and functions run on: the route under the engine. */
  @Override
  public ResultSource getResultSource() {
    return next;
  }

  /** The prepared statement new scopes are made inside (their parent), or null. */
  @Override
  public void setParentStatement(Row row) {
    this.parentStatement = row;
  }

  /** How values read from the workbook are taken: trimmed unless the connection says otherwise. */
  @Override
  public Settings getSettings() {
    Settings settings = connection.getSourceResolverOptions();
    settings.trimValues = connection.getBoolean("TrimValues", settings.trimValues);
    return settings;
  }
}
