package RenvaLin;

/**
 * Compiles the function calls of a statement into the definitions that evaluate them: the
 * aggregates the engine accumulates (SUM, COUNT, AVG ...) and the SQL functions of the connection
 * for the statement's dialect.
 */
class SourceFunctionCompiler {
  private final Capabilities connection;
  private final Node statement;

  public SourceFunctionCompiler(Capabilities connection, Node statement) {
    this.connection = connection;
    this.statement = statement;
  }

  /** The definition a call runs; an unknown function or a wrong number of arguments is an error. */
  public FunctionDefinition compile(FunctionCall call) throws Exception {
    String name = call.getName().toUpperCase();
    if (AggregateFunction.isAggregate(name)) {
      return AggregateFunction.create(name);
    }
    if (name.equals("ROW_NUMBER")) {
      return new RowNumber();
    }
    if (!(connection instanceof ConnectionBase)) {
      throw Messages.create("Formula", "Unknown function {0}.", new Object[] { call.getName() });
    }
    return ((ConnectionBase) connection).getFunctions(null).findFunction(call);
  }

  /**
   * Compiles a call for a source that may evaluate functions itself (the capability
   * SourceResolvesFunctions): "Disable" or a source that does not resolve the function has the
   * engine evaluate it.
   */
  public static FunctionDefinition compileForSource(SourceFunctionCompiler compiler, Capabilities connection, Node query,
      FunctionCall call, String mode) throws Exception {
    if (compiler == null) {
      compiler = new SourceFunctionCompiler(connection, query);
    }
    return compiler.compile(call);
  }

  public Node getStatement() {
    return statement;
  }

  /** ROW_NUMBER(): the number of the row being evaluated, from 1 (RowNumberColumn2 evaluates the calls). */
  static final class RowNumber extends BaseSqlFunction {
    RowNumber() {
      super("ROW_NUMBER", java.sql.Types.INTEGER, 0, 0);
    }

    @Override
    public Object evaluate(EvalContext2 ctx, Object[] args) throws Exception {
      return ctx instanceof FormulaContext ? Integer.valueOf(((FormulaContext) ctx).getCurrentRow()) : null;
    }

    @Override
    public boolean isVolatile() {
      return true;
    }
  }
}
