package RenvaLin;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * SQL ROUND(number[, length[, function]]): the number rounded (half away from zero) to length
 * decimals, or to tens, hundreds... for a negative length; a function other than 0 truncates
 * instead. The result has the number's type.
 */
public class Round2Function extends BaseSqlFunction {
  public Round2Function() {
    super("ROUND", -99, 1, 3);
  }

  @Override
  public Object evaluate(EvalContext2 ctx, Object[] args) throws Exception {
    checkArgs(args);
    if (isNull(args[0]) || (args.length > 1 && isNull(args[1]))) {
      return null;
    }
    int length = args.length > 1 ? asInteger(args[1], "The value '{0}' can't be cast to INTEGER.") : 0;
    boolean truncate = args.length > 2 && !isNull(args[2]) && asNumber(args[2]) != 0;
    return round(args[0], length, truncate ? RoundingMode.DOWN : RoundingMode.HALF_UP);
  }

  /** The number rounded to the decimals by the mode, of the number's type. */
  static Object round(Object number, int decimals, RoundingMode mode) throws ProviderException {
    BigDecimal d;
    if (number instanceof BigDecimal) {
      d = (BigDecimal) number;
    } else if (number instanceof Integer || number instanceof Long || number instanceof Short || number instanceof Byte) {
      d = BigDecimal.valueOf(((Number) number).longValue());
    } else {
      double x = converter.toDouble(number, Double.NaN);
      if (Double.isNaN(x) || Double.isInfinite(x)) {
        if (number instanceof Number) {
          return number;
        }
        throw error("The value {0} is not a numeric.", number);
      }
      d = new BigDecimal(Double.toString(x));
    }
    BigDecimal r = d.setScale(decimals, mode);
    if (number instanceof Integer || number instanceof Short || number instanceof Byte) {
      return Integer.valueOf(r.intValue());
    }
    if (number instanceof Long) {
      return Long.valueOf(r.longValue());
    }
    if (number instanceof BigDecimal) {
      return decimals < 0 ? r.setScale(Math.max(0, d.scale()), mode) : r;
    }
    return Double.valueOf(r.doubleValue());
  }
}
