package RenvaLin;

/**
 * SQL LOG10: the base-10 logarithm; NULL for a number that is not positive.
 */
public class Log10Function2 extends BaseSqlFunction {
  public Log10Function2() {
    super("LOG10", java.sql.Types.DOUBLE, 1, 1);
  }

  @Override
  public Object evaluate(EvalContext2 ctx, Object[] args) throws Exception {
    checkArgs(args);
    if (isNull(args[0])) {
      return null;
    }
    double x = asNumber(args[0]);
    return x <= 0 ? null : toResult(Math.log10(x));
  }
}
