package RenvaLin;

/**
 * SQL ATAN: the arc tangent of a number in radians.
 */
public class AtanFunction2 extends BaseSqlFunction {
  public AtanFunction2() {
    super("ATAN", java.sql.Types.DOUBLE, 1, 1);
  }

  @Override
  public Object evaluate(EvalContext2 ctx, Object[] args) throws Exception {
    checkArgs(args);
    if (isNull(args[0])) {
      return null;
    }
    return toResult(Math.atan(asNumber(args[0])));
  }
}
