package RenvaLin;

/**
 * Makes the statement that runs a parsed statement: a SELECT without FROM (or FROM DUAL) runs on the
 * DUAL table (DualTableEngine), SELECT SCOPE_IDENTITY() on the identity of the last change
 * (ScopeIdentityStatement), other queries in the engine (SelectStatement); USE, CREATE DATABASE,
 * LOAD FOLDER and the transaction statements as UtilityStatement; INSERT as InsertCommand and ALTER
 * TABLE as AlterTableCommand, which hand them to the provider's source; CACHE as CacheQueryStatement
 * and CHECKCACHE (CheckCacheTask) as UtilityStatement, on the cache database; UPDATE, DELETE, CREATE TABLE
 * and DROP TABLE through the provider's operations (CommandStatement); an updategram (an XML
 * document as the statement) as UpdategramExecutor, which runs its sync blocks as SQL.
 */
class StatementFactory {
  /** A statement of the selector's SQL, parsed (a syntax error is thrown here). */
  public StatementHandle createStatement(Selector selector) throws Exception {
    return new StatementHandle(CompiledExpression.compile(selector), false);
  }

  /** A prepared statement of the selector's SQL, parsed once and run with new parameter values. */
  public StatementHandle createPreparedStatement(Selector selector) throws Exception {
    return new StatementHandle(CompiledExpression.compile(selector), true);
  }

  /** The statement of the scope, prepared on the source. */
  public ExecutableStatement create(ResultSource source, QueryScope scope) throws Exception {
    normalize(source, scope.getStatement());
    Node node = scope.getStatement().getNode();
    ExecutableStatement result;
    if (node instanceof Formula && isScopeIdentity((Formula) node)) {
      ScopeIdentityStatement identity = new ScopeIdentityStatement();
      identity.setTable(new QualifiedName("sys_identity"));
      result = identity;
    } else if (node instanceof Formula && isDual((Formula) node)) {
      result = new DualTableEngine();
    } else if (node instanceof Formula || node instanceof SetOperation) {
      result = new SelectStatement();
    } else if (node instanceof UseStatement || node instanceof CreateDatabaseStatement
        || node instanceof LoadFolderStatement || node instanceof MacroStatement) {
      result = new UtilityStatement();
    } else if (node instanceof CacheStatement) {
      result = new CacheQueryStatement();
    } else if (node instanceof CheckCacheStatement) {
      result = new UtilityStatement();
    } else if (node instanceof InsertStatement) {
      result = new InsertCommand();
    } else if (node instanceof AlterTableStatement) {
      result = new AlterTableCommand();
    } else if (node instanceof UpdategramStatement) {
      result = new UpdategramExecutor();
    } else if (node instanceof StatementNode) {
      result = new CommandStatement();
    } else {
      throw new ProviderException("ExecutionException", Messages.format("The statement {0} is not supported.", node));
    }
    result.prepare(source, scope);
    return result;
  }

  /**
   * Passes a query (a SELECT or queries combined by UNION ...) through the normalizations the
   * provider asks for (the capability NormalizationOptions, which the connection property of that
   * name overrides): NormalizationPipeline rewrites it in place, once for a parsed statement, before
   * its parameters are bound. An error a normalization meets (a table alias no table has) fails
   * the statement.
   */
  static void normalize(ResultSource source, ArgumentList statement) throws Exception {
    if (statement == null || statement.isNormalized()
        || !(statement.getNode() instanceof Formula || statement.getNode() instanceof SetOperation)) {
      return;
    }
    FormulaEvaluationContext engine = (FormulaEvaluationContext) source;
    ConnectionBase connection = (ConnectionBase) engine.getConnection();
    String[] names = connection.getStringArray(Capability.NormalizationOptions, null);
    NormalizationSettings.fromOptions(names).apply(statement, new Context2(engine.getResultSource(), connection));
    statement.setNormalized(true);
  }

  /** The statement of the parsed text, prepared on the source. */
  public ExecutableStatement create(ResultSource source, ArgumentList statement) throws Exception {
    return create(source, new QueryScope(new Selector(statement, Selector.QUERY), statement, null));
  }

  /** The statement of the SQL text on the connection (the session); type is the query type of the selector. */
  public ExecutableStatement create(ConnectionBase session, int type, String sql) throws Exception {
    ArgumentList statement = ArgumentList.parse(sql);
    return create(session.getEngine(), new QueryScope(new Selector(statement, type), statement, null));
  }

  /** Whether the query is SELECT SCOPE_IDENTITY() (or LAST_INSERT_ID()) without FROM. */
  static boolean isScopeIdentity(Formula f) {
    String name = IdentityFunctions.findIdentityColumn(f);
    return name != null && (name.equalsIgnoreCase(IdentityFunctions.SCOPE_IDENTITY)
        || name.equalsIgnoreCase(IdentityFunctions.LAST_INSERT_ID))
        && f.getColumns().size() == 1 && ((FunctionCall) f.getColumns().get(0)).getArguments().isEmpty()
        && (f.getOperands() == null || f.getOperands().isEmpty());
  }

  /** Whether the query reads no table (no FROM) or only the DUAL table. */
  static boolean isDual(Formula f) {
    ColumnList<QualifiedName> tables = f.getOperands();
    if (tables == null || tables.isEmpty()) {
      return true;
    }
    QualifiedName t = tables.get(0);
    return tables.size() == 1 && !t.hasJoin() && t.getQuery() == null && "DUAL".equalsIgnoreCase(t.getTable())
        && StringUtil.isEmpty(t.getSchema());
  }
}
