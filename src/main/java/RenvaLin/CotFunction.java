package RenvaLin;

/**
 * SQL COT: the cotangent of an angle in radians; NULL where it is not defined.
 */
public class CotFunction extends BaseSqlFunction {
  public CotFunction() {
    super("COT", java.sql.Types.DOUBLE, 1, 1);
  }

  @Override
  public Object evaluate(EvalContext2 ctx, Object[] args) throws Exception {
    checkArgs(args);
    if (isNull(args[0])) {
      return null;
    }
    return toResult(1.0 / Math.tan(asNumber(args[0])));
  }
}
