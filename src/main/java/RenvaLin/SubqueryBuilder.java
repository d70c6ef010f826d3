package RenvaLin;

/**
 * Makes the statement of a subquery's SQL text on a connection, ready to run.
 */
class SubqueryBuilder {
  public ExecutableStatement build(ConnectionBase connection, int queryType, String sql) throws Exception {
    return new StatementFactory().create(connection, queryType, sql);
  }
}
