package RenvaLin;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;

/**
 * Converts between the values of SQL statements (TypedValue: a literal's kind and text or value)
 * and the Java values functions and conditions work with.
 */
class TypedValueConverter {
  /**
   * The Java value of a statement value: null, String, Boolean, Integer/Long/BigDecimal/Double for
   * numbers, a Timestamp for date-times and byte[] for binary values.
   */
  public static Object toValue(TypedValue value) {
    if (value == null || value.getValue() == null || value.getType() == ValueType.NULL) {
      return null;
    }
    Object v = value.getValue();
    switch (value.getType()) {
      case NUMBER:
        return v instanceof Number ? v : toNumber(v.toString());
      case BOOLEAN:
        if (v instanceof Boolean) {
          return v;
        }
        if (v instanceof Number) {
          return Boolean.valueOf(((Number) v).doubleValue() != 0);
        }
        return Boolean.valueOf(StringUtil.toBoolean(v.toString(), false));
      case DATETIME:
        if (v instanceof Date) {
          return v;
        }
        if (v instanceof CalendarDate) {
          return new java.sql.Timestamp(((CalendarDate) v).toMillis());
        }
        CalendarDate d = CalendarDate.parse(v.toString(), false, false);
        return d == null ? v.toString() : (Object) new java.sql.Timestamp(d.toMillis());
      case BINARY:
        return v instanceof byte[] ? v : toBytes(v.toString());
      case STRING:
        return v instanceof String ? v : v.toString();
      default:
        return v;
    }
  }

  /** The statement value of a Java value (the kind follows the Java type). */
  public static TypedValue toValue(Object value) {
    if (value == null) {
      return new TypedValue(ValueType.NULL, null);
    }
    if (value instanceof TypedValue) {
      return (TypedValue) value;
    }
    if (value instanceof Number) {
      return new TypedValue(ValueType.NUMBER, value);
    }
    if (value instanceof Boolean) {
      return new TypedValue(ValueType.BOOLEAN, value);
    }
    if (value instanceof Date || value instanceof CalendarDate) {
      return new TypedValue(ValueType.DATETIME, value);
    }
    if (value instanceof byte[]) {
      return new TypedValue(ValueType.BINARY, value);
    }
    return new TypedValue(ValueType.STRING, value.toString());
  }

  /** A number literal as Integer, Long, BigDecimal (with a point) or Double (with an exponent). */
  static Object toNumber(String text) {
    String t = text.trim();
    try {
      if (t.indexOf('e') >= 0 || t.indexOf('E') >= 0) {
        return Double.valueOf(t);
      }
      if (t.indexOf('.') >= 0) {
        return new BigDecimal(t);
      }
      BigInteger b = new BigInteger(t);
      if (b.bitLength() < 32) {
        return Integer.valueOf(b.intValue());
      }
      if (b.bitLength() < 64) {
        return Long.valueOf(b.longValue());
      }
      return new BigDecimal(b);
    } catch (NumberFormatException e) {
      return text;
    }
  }

  /** The bytes of a binary literal written as hex (0x0A1B or 0A1B). */
  private static Object toBytes(String text) {
    String t = text.startsWith("0x") || text.startsWith("0X") ? text.substring(2) : text;
    if (t.length() % 2 != 0) {
      t = "0" + t;
    }
    byte[] bytes = new byte[t.length() / 2];
    for (int i = 0; i < bytes.length; i++) {
      int hi = Character.digit(t.charAt(2 * i), 16);
      int lo = Character.digit(t.charAt(2 * i + 1), 16);
      if (hi < 0 || lo < 0) {
        return text;
      }
      bytes[i] = (byte) ((hi << 4) | lo);
    }
    return bytes;
  }
}
