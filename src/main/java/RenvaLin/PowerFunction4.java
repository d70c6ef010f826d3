package RenvaLin;

/**
 * SQL POWER: the number raised to the power (the result takes the type of the number).
 */
public class PowerFunction4 extends BaseSqlFunction {
  public PowerFunction4() {
    super("POWER", -99, 2, 2);
  }

  @Override
  public Object evaluate(EvalContext2 ctx, Object[] args) throws Exception {
    checkArgs(args);
    if (isNull(args[0]) || isNull(args[1])) {
      return null;
    }
    return toResult(Math.pow(asNumber(args[0]), asNumber(args[1])));
  }
}
