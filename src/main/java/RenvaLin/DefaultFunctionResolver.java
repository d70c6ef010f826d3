package RenvaLin;

/**
 * Resolves a function called as a statement of its own into the statement that runs it: a SQL
 * function of the connection by its name and number of arguments (run as SELECT name(@p1, ...)),
 * or a parsed call.
 */
class DefaultFunctionResolver implements FunctionResolver {
  private final Settings options;

  /** A resolver with the default options. */
  public DefaultFunctionResolver() {
    this(new Settings());
  }

  public DefaultFunctionResolver(Settings options) {
    this.options = options;
  }

  public Settings getOptions() {
    return options;
  }

  @Override
  public ExecutableStatement resolveWithName(ConnectionBase evaluationSite, int argCount, String name) throws Exception {
    ColumnList<Expression2> args = new ColumnList<Expression2>();
    StringBuilder sql = new StringBuilder("SELECT ").append(name).append('(');
    for (int i = 1; i <= argCount; i++) {
      args.add(new FormulaValue2("@p" + i, null));
      sql.append(i > 1 ? ", " : "").append("@p").append(i);
    }
    sql.append(')');
    if (!evaluationSite.getFunctions().lookup(new FunctionCall(name, args)).isSupported()) {
      return null;
    }
    return resolveWithArgs(evaluationSite, ArgumentList.parse(sql.toString()));
  }

  @Override
  public ExecutableStatement resolveWithArgs(ConnectionBase evaluationSite, ArgumentList parsedArgs) throws Exception {
    return new StatementFactory().create(evaluationSite.getEngine(), parsedArgs);
  }
}
