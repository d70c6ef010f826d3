package RenvaLin;

/**
 * What a statement's rows pass through before the caller gets them: the handler reports the
 * statement's result to the connection's log (the statement, its columns) and gives the rows on.
 */
class ExecutionHandler {
  /** The rows of the statement as the caller gets them. */
  public EvalRow handle(ExecutableStatement statement, EvalRow rows) throws Exception {
    ConnectionBase connection = statement.getConnection();
    if (connection != null && connection.getLogWriter() != null) {
      StringBuilder sb = new StringBuilder();
      ColumnInfo[] columns = rows.getColumns();
      for (int i = 0; columns != null && i < columns.length; i++) {
        sb.append(i == 0 ? "" : ", ").append(columns[i].getName());
      }
      connection.reportProgress("query", statement.getStatement() + " -> [" + sb + "]");
    }
    return rows;
  }
}
