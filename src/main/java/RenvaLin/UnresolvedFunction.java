package RenvaLin;

/**
 * A function call whose name the connection does not know (or not with that many arguments): it
 * stands in the statement so that checks can see the call is not supported, and fails when it runs.
 */
class UnresolvedFunction extends BaseSqlFunction {
  private final int argCount;

  public UnresolvedFunction(String name, int argCount) {
    super(name, java.sql.Types.OTHER, 0, -1);
    this.argCount = argCount;
  }

  @Override
  public boolean isSupported() {
    return false;
  }

  /** The error a call of the function gives. */
  public ProviderException toException() {
    return ExceptionMessages.newException("Function", "The function '{0}' with {1} argument(s) is not supported.",
        getName(), Integer.valueOf(argCount));
  }

  @Override
  public Object evaluate(EvalContext2 ctx, Object[] args) throws Exception {
    throw toException();
  }
}
