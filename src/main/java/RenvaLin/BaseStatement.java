package RenvaLin;

/**
 * A statement that reads a table the engine picks itself rather than one the statement names:
 * prepare() sets it up, buildQuery() gives its rows. connection is the connection it runs on and
 * tableRef the table it reads.
 */
abstract class BaseStatement extends ExecutableStatement {
  protected ConnectionBase connection;
  protected QualifiedName tableRef;

  /** The table the statement reads. */
  public void setTable(QualifiedName table) {
    this.tableRef = table;
  }

  /** Sets the statement up before its rows are built. */
  protected abstract void prepare() throws Exception;

  /** The rows of the statement. */
  protected abstract EvalRow buildQuery() throws Exception;

  @Override
  protected EvalRow createRows() throws Exception {
    connection = getConnection();
    if (tableRef == null) {
      tableRef = resolveTableName();
    }
    prepare();
    return buildQuery();
  }
}
