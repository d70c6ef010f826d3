package RenvaLin;

import java.util.Hashtable;

/**
 * A statement made ready to run on a result source: prepare() gives it the source and the
 * statement, execute() binds the parameter values of the scope, initializes it the first time
 * (initialize, validate) and gives its rows (createCursor, wrapped by wrapCursor: the handler of the
 * statement and the most rows of its options). Subclasses create the rows of their kind of statement
 * (createEngine).
 */
abstract class FunctionResult {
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
    this.runtime = this.source.getLocale();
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

  /** How the rows are fetched: 0 all at once, 1 as they are read. */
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

  /** Reads what the statement needs before it runs the first time: the tables it reads. */
  protected void initialize() throws Exception {
    tables = getSchemas();
  }

  /** Checks the statement before it runs the first time. */
  protected void validate() throws Exception {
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
  protected abstract EvalRow createEngine() throws Exception;

  /** The cursor over the rows of the statement. */
  protected EvalRow createCursor() throws Exception {
    return createEngine();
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
    if (parameters != null) {
      session.setParameters(parameters);
    }
    bind(session);
    if (!initialized) {
      initialize();
      validate();
      initialized = true;
    }
    return wrapCursor(createCursor());
  }

  /** Runs the statement with the parameter values of its scope. */
  public EvalRow execute() throws Exception {
    return execute(null);
  }

  public void close() throws Exception {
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
