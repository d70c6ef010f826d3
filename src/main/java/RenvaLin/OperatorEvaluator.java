package RenvaLin;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Applies an arithmetic operator to two values of SQL expressions. NULL with anything gives NULL.
 * || joins the values as text; + joins two texts too, and adds days to a date; - takes days from a
 * date. Whole numbers stay whole (7 / 2 is 3), decimals stay decimal, other numbers are doubles.
 */
class OperatorEvaluator {
  private static final Converter converter = new Converter();

  public static TypedValue apply(ArithmeticOperator op, TypedValue a, TypedValue b) throws ProviderException {
    Object x = TypedValueConverter.toValue(a);
    Object y = TypedValueConverter.toValue(b);
    if (x == null || y == null) {
      return new TypedValue(ValueType.NULL, null);
    }
    if (op == ArithmeticOperator.CONCAT
        || (op == ArithmeticOperator.PLUS && a.getType() == ValueType.STRING && b.getType() == ValueType.STRING)) {
      return new TypedValue(ValueType.STRING, converter.asString(x, "") + converter.asString(y, ""));
    }
    if (a.getType() == ValueType.DATETIME && (op == ArithmeticOperator.PLUS || op == ArithmeticOperator.MINUS)
        && b.getType() != ValueType.DATETIME) {
      CalendarDate d = converter.toDate(x, null);
      if (d != null) {
        double days = number(y);
        long millis = Math.round(days * 86400000.0);
        return new TypedValue(ValueType.DATETIME, new CalendarDate(d.toMillis() + (op == ArithmeticOperator.PLUS ? millis : -millis)));
      }
    }
    return new TypedValue(ValueType.NUMBER, compute(op, numeric(x), numeric(y)));
  }

  private static Object compute(ArithmeticOperator op, Object x, Object y) throws ProviderException {
    if (isWhole(x) && isWhole(y)) {
      long l = ((Number) x).longValue();
      long r = ((Number) y).longValue();
      long v;
      switch (op) {
        case PLUS: v = l + r; break;
        case MINUS: v = l - r; break;
        case MULTIPLY: v = l * r; break;
        case DIVIDE: v = l / nonZero(r); break;
        case MODULO: v = l % nonZero(r); break;
        case BitwiseAND: v = l & r; break;
        default: throw error(op);
      }
      return v >= Integer.MIN_VALUE && v <= Integer.MAX_VALUE ? (Object) Integer.valueOf((int) v) : (Object) Long.valueOf(v);
    }
    if (op == ArithmeticOperator.BitwiseAND) {
      return Long.valueOf((long) number(x) & (long) number(y));
    }
    if (x instanceof BigDecimal || y instanceof BigDecimal) {
      BigDecimal l = decimal(x);
      BigDecimal r = decimal(y);
      switch (op) {
        case PLUS: return l.add(r);
        case MINUS: return l.subtract(r);
        case MULTIPLY: return l.multiply(r);
        case DIVIDE:
          nonZero(r.signum());
          return l.divide(r, Math.max(6, l.scale() + 6), RoundingMode.HALF_UP).stripTrailingZeros();
        case MODULO:
          nonZero(r.signum());
          return l.remainder(r);
        default: throw error(op);
      }
    }
    double l = number(x);
    double r = number(y);
    switch (op) {
      case PLUS: return Double.valueOf(l + r);
      case MINUS: return Double.valueOf(l - r);
      case MULTIPLY: return Double.valueOf(l * r);
      case DIVIDE: nonZero(r == 0 ? 0 : 1); return Double.valueOf(l / r);
      case MODULO: nonZero(r == 0 ? 0 : 1); return Double.valueOf(l % r);
      default: throw error(op);
    }
  }

  /** The value as a number (numeric text becomes Integer, Long, BigDecimal or Double). */
  private static Object numeric(Object v) throws ProviderException {
    if (v instanceof Number) {
      return v;
    }
    if (v instanceof Boolean) {
      return Integer.valueOf(((Boolean) v).booleanValue() ? 1 : 0);
    }
    Object n = TypedValueConverter.toNumber(converter.asString(v, ""));
    if (!(n instanceof Number)) {
      throw ExceptionMessages.newException("Function", "The value {0} is not a numeric.", v);
    }
    return n;
  }

  private static boolean isWhole(Object v) {
    return v instanceof Integer || v instanceof Long || v instanceof Short || v instanceof Byte;
  }

  private static double number(Object v) throws ProviderException {
    return ((Number) numeric(v)).doubleValue();
  }

  private static BigDecimal decimal(Object v) {
    if (v instanceof BigDecimal) {
      return (BigDecimal) v;
    }
    if (isWhole(v)) {
      return BigDecimal.valueOf(((Number) v).longValue());
    }
    return new BigDecimal(Double.toString(((Number) v).doubleValue()));
  }

  private static long nonZero(long divisor) throws ProviderException {
    if (divisor == 0) {
      throw ExceptionMessages.newException("Function", "Divide by zero error encountered.");
    }
    return divisor;
  }

  private static ProviderException error(ArithmeticOperator op) {
    return ExceptionMessages.newException("Function", "Invalid expression syntax {0}.", op.getSymbol());
  }
}
