package RenvaLin;

import java.math.BigDecimal;

/**
 * SQL SIGN: -1, 0 or 1 for a negative, zero or positive number, of the number's type.
 */
public class SignFunction2 extends BaseSqlFunction {
  public SignFunction2() {
    super("SIGN", -99, 1, 1);
  }

  @Override
  public Object evaluate(EvalContext2 ctx, Object[] args) throws Exception {
    checkArgs(args);
    Object v = args[0];
    if (isNull(v)) {
      return null;
    }
    double sign = Math.signum(asNumber(v));
    if (v instanceof Integer || v instanceof Short || v instanceof Byte) {
      return Integer.valueOf((int) sign);
    }
    if (v instanceof Long) {
      return Long.valueOf((long) sign);
    }
    if (v instanceof BigDecimal) {
      return BigDecimal.valueOf((long) sign);
    }
    return Double.valueOf(sign);
  }
}
