package RenvaLin;

import java.util.Hashtable;

/**
 * A statement made ready to run on a result source: prepare() gives it the source and the
 * statement, execute() binds the parameter values of the scope, initializes it the first time
 * (initialize, prepareValidation, validate, checkConstraints) and gives its rows (createCursor: the
 * result processResult makes of the rows of createRows, wrapped by wrapCursor: the handler of the
 * statement and the most rows of its options). Subclasses create the rows of their kind of statement
 * (createRows); close() frees what they hold (releaseResources, cleanup).
 */
abstract class ExecutableStatement {
  /** What the statement runs on: the connection's evaluation context (its result source). */
  protected FormulaEvaluationContext source;
  /** The connection. */
  protected Capabilities runtime;
  /** The scope the statement runs in: the statement, its parameter values and options. */
  protected QueryScope session;
  /** The statement node. */
  protected Node statement;
  /** The tables the statement reads, by the name it knows them by (lower case). */
  protected Hashtable<String, TableInfo2> tables;
  /** The parameter values of the statement: those of its scope. */
  protected FieldSpec parameters = new FieldSpec();
  /** The table the statement writes, once resolved (resolveTableName). */
  protected QualifiedName tableName;
  /**
   * The statement as prepared on the provider's source (prepare), and the context it was prepared
   * in; a statement without a context is prepared again each time it runs.
   */
  protected Row preparedQuery;
  protected Object preparedContext;
  /** The query type the provider's source is asked with, and the rows it reads at a time (0: any). */
  protected int queryOptions = Selector.QUERY;
  protected int executeOptions;
  /** Whether writing to a view is refused; whether the provider is asked if it runs the operation. */
  protected boolean checkViews = true;
  protected boolean checkProviderOperations = true;
  protected boolean checkCapabilities = true;
  /** Whether the temporary table an INSERT ... SELECT reads is dropped once the rows are inserted. */
  protected boolean dropSourceTable;
  private ExecutionHandler handler;
  private boolean initialized;
  private int fetchMode;

  /** Prepares the statement of the selector (an ArgumentList or SQL text) on the source. */
  public void prepare(ResultSource source, Selector selector) throws Exception {
    Object st = selector.getStatement();
    ArgumentList args = st instanceof ArgumentList ? (ArgumentList) st : ArgumentList.parse(String.valueOf(st));
    prepare(source, new QueryScope(selector, args, null));
  }

  /** Prepares the statement of the scope on the source. */
  public void prepare(ResultSource source, QueryScope scope) throws Exception {
    this.source = (FormulaEvaluationContext) source;
    this.runtime = this.source.getConnection();
    this.session = scope;
    this.statement = scope.getStatement() == null ? null : scope.getStatement().getNode();
  }

  public ResultSource getResultSource() {
    return source;
  }

  public QueryScope getSession() {
    return session;
  }

  public ArgumentList getStatement() {
    return session == null ? null : session.getStatement();
  }

  /** The connection the statement runs on. */
  public ConnectionBase getConnection() {
    return (ConnectionBase) runtime;
  }

  public void setHandler(ExecutionHandler handler) {
    this.handler = handler;
  }

  public ExecutionHandler getHandler() {
    return handler;
  }

  /** How the rows are fetched: 0 all at once, 1 as they are read, 2 only the columns (describeColumns). */
  public void setFetchMode(int fetchMode) {
    this.fetchMode = fetchMode;
  }

  public int getFetchMode() {
    return fetchMode;
  }

  /** Binds the parameter values of the scope to the parameters of the statement. */
  protected void bind(QueryScope scope) throws Exception {
    ParameterBinder.bind(scope.getStatement(), scope.getParameters(), scope);
  }

  /** Reads what the statement needs before it runs the first time: the tables it reads, the table it writes. */
  protected void initialize() throws Exception {
    tables = getSchemas();
    tableName = resolveTableName();
  }

  /** Checks the statement before it runs the first time. */
  protected void validate() throws Exception {
  }

  /** Resolves what validate() checks (the names of the statement) before it runs. */
  protected void prepareValidation() throws Exception {
  }

  /** Checks what the connection and the provider allow, after validate(). */
  protected void checkConstraints() throws Exception {
  }

  /** The result the caller gets from the rows createRows() gives: those rows. */
  protected EvalRow processResult(EvalRow data) throws Exception {
    return data;
  }

  /** Frees what the statement keeps between runs; close() calls it. */
  protected void releaseResources() throws Exception {
  }

  /** Removes what the statement made for itself (temporary tables); close() calls it. */
  public void cleanup() throws Exception {
  }

  /**
   * Normalizes the statement before it runs; whether it changed. The engine evaluates the queries it
   * runs as they are written, so the base changes nothing; statements that hand their statement to
   * the provider normalize it for the provider (InsertCommand).
   */
  public boolean normalizeAndPrepare() throws Exception {
    return false;
  }

  /** Whether the provider names the normalizations it asks for (the capability NormalizationOptions). */
  protected boolean useNormalizationOptions() {
    return getConnection().getStringArray(Capability.NormalizationOptions, null) != null;
  }

  /**
   * Applies the normalizations of the settings to the statement: they rewrite queries, so they apply
   * to the query of an INSERT ... SELECT; the settings record whether the statement changed. The
   * values of an INSERT that are expressions of constants alone (UPPER('a'), 2 + 3: no column, no
   * parameter) are evaluated once here, as SELECT gives them without a table: the provider writes
   * constants. (Values with parameters are evaluated each time the statement runs, by the provider's
   * source.)
   */
  protected void applyNormalization(ArgumentList args, NormalizationSettings settings) throws Exception {
    InsertStatement insert = args == null ? null : args.getInsert();
    if (insert != null && insert.getSelect() != null) {
      settings.apply(new ArgumentList(insert.getSelect()), getContext());
    }
    if (insert == null) {
      return;
    }
    ColumnList<Column> select = new ColumnList<Column>();
    java.util.List<ColumnAssignment> computed = new java.util.ArrayList<ColumnAssignment>();
    for (ColumnList<Column> row : insert.getRows()) {
      for (Column c : row) {
        Expression2 e = ((ColumnAssignment) c).getExpression();
        if (e != null && !e.isConstant() && !hasParameter(e)) {
          select.add(new ExpressionColumn(e));
          computed.add((ColumnAssignment) c);
        }
      }
    }
    if (computed.isEmpty()) {
      return;
    }
    EvalRow values = new StatementFactory().create(source, new ArgumentList(new Formula(select, null))).execute();
    try {
      values.next();
      ColumnInfo[] types = values.getColumns();
      for (int i = 0; i < computed.size(); i++) {
        computed.get(i).setExpression(constant(values.getValue(i), types[i].getType()));
      }
    } finally {
      values.close();
    }
  }

  /**
   * A value the engine evaluated as the constant a statement hands the provider: a whole number
   * computed as a fraction (b * 10 = 20.0) is written as the whole number.
   */
  static FormulaValue2 constant(Object value, int sqlType) {
    if ((value instanceof Double || value instanceof Float) && !Double.isInfinite(((Number) value).doubleValue())
        && ((Number) value).doubleValue() == Math.rint(((Number) value).doubleValue()) && Math.abs(((Number) value).doubleValue()) < 1e15) {
      value = Long.valueOf(((Number) value).longValue());
    }
    return new FormulaValue2(new TypedValue(sqlType, value, null, null));
  }

  private static boolean hasParameter(ExpressionPart part) {
    if (part instanceof FormulaValue2 && ((FormulaValue2) part).isParameter()) {
      return true;
    }
    for (Expression2 child : part.getChildren()) {
      if (child != null && hasParameter(child)) {
        return true;
      }
    }
    return false;
  }

  /** The statement changed in place (normalized): the statement node is read again. */
  protected void refreshStatement(ArgumentList args) {
    statement = args.getNode();
  }

  /** Makes the statement given the statement this one runs (a statement it builds for a row) and resolves its names. */
  protected void initializeStatement(ArgumentList args) throws Exception {
    statement = args.getNode();
    resolveStatement();
  }

  /** The hints the statement gives the provider (/*+ ... *&#47; at its start). */
  protected Object getSelectorHints() {
    return getConnection().getHints(statement);
  }

  public int getQueryOptions() {
    return queryOptions;
  }

  public int getExecuteOptions() {
    return executeOptions;
  }

  /** What the checks of the statement know of the tables of the provider's source. */
  protected Context2 getContext() {
    return new Context2(source.getResultSource(), getConnection());
  }

  /** The columns of the table the statement writes. */
  protected ColumnInfo[] loadColumns(Context2 context) throws Exception {
    QualifiedName t = tableName != null ? tableName : resolveTableName();
    return context.getTableColumns(t.getCatalog(), t.getSchema(), t.getTable());
  }

  /** The tables the statement reads, by name and alias (lower case); none by default. */
  protected Hashtable<String, TableInfo2> getSchemas() throws Exception {
    return new Hashtable<String, TableInfo2>();
  }

  /** The table the statement reads or writes (an empty name when it has none). */
  protected QualifiedName resolveTableName() {
    QualifiedName name = statement == null ? null : statement.getTableName();
    return name == null ? new QualifiedName("") : name;
  }

  /** The rows of the statement. */
  protected abstract EvalRow createRows() throws Exception;

  /** The cursor over the rows of the statement: the result made from the rows of createRows(). */
  protected EvalRow createCursor() throws Exception {
    return processResult(createRows());
  }

  /** The cursor as the caller gets it: through the statement's handler, at most the most rows of its options. */
  protected EvalRow wrapCursor(EvalRow cursor) throws Exception {
    if (handler != null) {
      cursor = handler.handle(this, cursor);
    }
    int maxRows = session == null ? 0 : session.getOptions().getMaxRows();
    return maxRows > 0 ? new RowLimit(cursor, maxRows) : cursor;
  }

  /** Runs the statement with the parameter values given (null: those of the scope). */
  public EvalRow execute(FieldSpec parameters) throws Exception {
    if (fetchMode == 2) {
      return describeColumns();
    }
    if (parameters != null) {
      session.setParameters(parameters);
    }
    bind(session);
    if (session.getParameters() != null) {
      this.parameters = session.getParameters();
    }
    if (!initialized) {
      initialize();
      prepareValidation();
      validate();
      checkConstraints();
      initialized = true;
    }
    return wrapCursor(createCursor());
  }

  /**
   * Fetch mode 2: the columns of the result, without running the statement. A query runs on a copy of
   * its statement with every parameter NULL (the statement itself stays unbound); a statement that
   * changes data does not run and has no columns.
   */
  protected EvalRow describeColumns() throws Exception {
    ArgumentList args = getStatement();
    if (args == null || args.getType() != StatementType.SELECT) {
      return new ResultBuilder(getConnection(), null).build();
    }
    ArgumentList copy = (ArgumentList) args.clone();
    FieldSpec nulls = new FieldSpec();
    FieldSpec named = new FieldSpec();
    for (FormulaValue2 p : copy.getParameters()) {
      while (nulls.size() < p.getIndex()) {
        nulls.add(null);
      }
      if (p.getIndex() == 0) {
        named.add(new QueryParameter(p.getName(), null));
      }
    }
    nulls.addAll(named);
    return new StatementFactory().create(source, copy).execute(nulls);
  }

  /** Runs the statement with the parameter values of its scope. */
  public EvalRow execute() throws Exception {
    return execute(null);
  }

  public void close() throws Exception {
    releaseResources();
    cleanup();
    if (session != null) {
      session.close();
    }
  }

  /**
   * Resolves the columns an INSERT or UPDATE sets against its table: an INSERT without a column
   * list sets the columns of the table in their order (those that can be written, so not RowId);
   * a column the table does not have is an error. With Header=false the columns are the column
   * letters, and an INSERT may name any column by its letter.
   */
  protected void resolveStatement() throws Exception {
    if (!(statement instanceof InsertStatement) && !(statement instanceof UpdateStatement)) {
      return;
    }
    QualifiedName name = statement.getTableName();
    ColumnInfo[] columns = getConnection().listColumns(name.getCatalog(), name.getSchema(), name.getTable());
    if (columns == null || columns.length == 0) {
      throw new ProviderException("ExecutionException", Messages.format("The table [{0}] does not exist.", name.getTable()));
    }
    boolean insert = statement instanceof InsertStatement;
    if (insert && ((InsertStatement) statement).getColumnNames() == null) {
      java.util.List<String> names = new java.util.ArrayList<String>();
      for (ColumnInfo c : columns) {
        if (!c.isReadOnly()) {
          names.add(c.getName());
        }
      }
      for (ColumnList<Column> row : ((InsertStatement) statement).getRows()) {
        if (row.size() > names.size()) {
          throw new ProviderException("ExecutionException", Messages.format(
              "The INSERT statement gives {0} values, but the table [{1}] has {2} columns.", row.size(), name.getTable(), names.size()));
        }
        for (int i = 0; i < row.size(); i++) {
          if (row.get(i).getName() == null) {
            row.set(i, new ColumnAssignment(names.get(i), ((ColumnAssignment) row.get(i)).getExpression()));
          }
        }
      }
    }
    boolean letters = !getConnection().getBoolean("Header", true);
    for (Column c : statement.getColumns()) {
      boolean found = false;
      for (ColumnInfo info : columns) {
        found |= StringUtil.equalsIgnoreCase(c.getName(), info.getName());
      }
      if (found || (insert && letters && c.getName().matches("[A-Za-z]{1,3}"))) {
        continue;
      }
      if (insert) {
        throw Messages.create("NotExistsException", "Column [{0}] could not be inserted. This column doesn't exist.", c.getName());
      }
      throw Messages.create("Formula", "The column {0} was not found.", c.getName());
    }
  }

  /** A cursor that ends after the given number of rows. */
  static final class RowLimit extends DelegatingResultCursor {
    private final int max;
    private int count;

    RowLimit(EvalRow rows, int max) {
      super(-1, rows);
      this.max = max;
    }

    @Override
    public boolean next() throws Exception {
      if (count >= max) {
        return false;
      }
      boolean more = super.next();
      if (more) {
        count++;
      }
      return more;
    }

    @Override
    public int getRowIndex() throws Exception {
      return count - 1;
    }
  }
}
