package RenvaLin;

/**
 * SQL ASIN: the arc sine of a number from -1 to 1 in radians; NULL outside that range.
 */
public class AsinFunction extends BaseSqlFunction {
  public AsinFunction() {
    super("ASIN", java.sql.Types.DOUBLE, 1, 1);
  }

  @Override
  public Object evaluate(EvalContext2 ctx, Object[] args) throws Exception {
    checkArgs(args);
    if (isNull(args[0])) {
      return null;
    }
    double x = asNumber(args[0]);
    if (x < -1.0 || x > 1.0) {
      return null;
    }
    return toResult(Math.asin(x));
  }
}
