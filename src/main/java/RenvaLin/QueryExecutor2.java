package RenvaLin;

/**
 * A result source that runs statements on a connection's SQL engine and hands their rows through
 * a handler (a table function's own queries). (QueryExecutor runs one statement of a scope.)
 */
class QueryExecutor2 extends AbstractWrapper {
  private final ExecutionHandler handler;

  public QueryExecutor2(Capabilities connection, ExecutionHandler handler) {
    super((ConnectionBase) connection, ((ConnectionBase) connection).getEngine());
    this.handler = handler;
  }

  @Override
  public EvalRow execute(Row row, FieldSpec parameters, int fetchSize) throws Exception {
    EvalRow rows = super.execute(row, parameters, fetchSize);
    if (handler == null || rows == null) {
      return rows;
    }
    ExecutableStatement statement = new StatementFactory().create(next, row.getStatement());
    return handler.handle(statement, rows);
  }
}
