package RenvaLin;

/**
 * Builds a SELECT of a table in code and runs it in the engine: SELECT columns (all when none are
 * set) FROM table, with at most maxRows rows (0 for all).
 */
class SelectBuilder {
  private ConnectionBase connection;
  private QualifiedName table;
  private final ColumnList<Column> columns = new ColumnList<Column>();
  private int maxRows;
  private ArgumentList statement;

  public void setConnection(ConnectionBase connection) {
    this.connection = connection;
  }

  public void setTable(QualifiedName table) {
    this.table = table;
  }

  public void addColumn(String name) {
    columns.add(new ColumnDef(name));
  }

  public void setMaxRows(int maxRows) {
    this.maxRows = maxRows;
  }

  /** Builds the statement. */
  public void compile() throws ProviderException {
    if (table == null) {
      throw new ProviderException("SelectBuilder", Messages.format("The table of the query is not set."));
    }
    ColumnList<Column> list = new ColumnList<Column>(columns);
    if (list.isEmpty()) {
      list.add(new TableReference(null));
    }
    Formula f = new Formula(list, table);
    if (maxRows > 0) {
      f.setLimit(maxRows);
    }
    statement = new ArgumentList(f);
  }

  /** The statement built. */
  public ArgumentList getStatement() {
    return statement;
  }

  /** Runs the statement built on the connection. */
  public EvalRow execute() throws Exception {
    if (statement == null) {
      compile();
    }
    return new StatementFactory().create(connection.getEngine(), statement).execute();
  }
}
