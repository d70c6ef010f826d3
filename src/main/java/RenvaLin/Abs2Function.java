package RenvaLin;

import java.math.BigDecimal;

/**
 * SQL ABS: the absolute value of a number, of the number's type.
 */
public class Abs2Function extends BaseSqlFunction {
  public Abs2Function() {
    super("ABS", -99, 1, 1);
  }

  @Override
  public Object evaluate(EvalContext2 ctx, Object[] args) throws Exception {
    checkArgs(args);
    Object v = args[0];
    if (isNull(v)) {
      return null;
    }
    if (v instanceof Integer || v instanceof Short || v instanceof Byte) {
      return Integer.valueOf(Math.abs(((Number) v).intValue()));
    }
    if (v instanceof Long) {
      return Long.valueOf(Math.abs(((Long) v).longValue()));
    }
    if (v instanceof BigDecimal) {
      return ((BigDecimal) v).abs();
    }
    return Double.valueOf(Math.abs(asNumber(v)));
  }
}
