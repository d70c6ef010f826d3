package RenvaLin;

/**
 * SQL DEGREES: an angle in radians as degrees.
 */
public class DegreesFunction2 extends BaseSqlFunction {
  public DegreesFunction2() {
    super("DEGREES", java.sql.Types.DOUBLE, 1, 1);
  }

  @Override
  public Object evaluate(EvalContext2 ctx, Object[] args) throws Exception {
    checkArgs(args);
    if (isNull(args[0])) {
      return null;
    }
    return toResult(Math.toDegrees(asNumber(args[0])));
  }
}
