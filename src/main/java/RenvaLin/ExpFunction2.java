package RenvaLin;

/**
 * SQL EXP: e raised to the power of the number.
 */
public class ExpFunction2 extends BaseSqlFunction {
  public ExpFunction2() {
    super("EXP", java.sql.Types.DOUBLE, 1, 1);
  }

  @Override
  public Object evaluate(EvalContext2 ctx, Object[] args) throws Exception {
    checkArgs(args);
    if (isNull(args[0])) {
      return null;
    }
    return toResult(Math.exp(asNumber(args[0])));
  }
}
