package RenvaLin;

import java.math.BigDecimal;
import java.sql.Types;
import java.util.Date;

/**
 * Converts the values SQL functions and expressions get (numbers, booleans, text, dates) to the Java
 * type they need. The to... methods give the default for null and for a value that does not convert.
 */
class Converter {
  public double toDouble(Object value, double def) {
    if (value instanceof Number) {
      return ((Number) value).doubleValue();
    }
    if (value instanceof Boolean) {
      return ((Boolean) value).booleanValue() ? 1.0 : 0.0;
    }
    if (value instanceof String) {
      try {
        return Double.parseDouble(((String) value).trim());
      } catch (NumberFormatException e) {
        return def;
      }
    }
    return def;
  }

  public float toFloat(Object value, float def) {
    return (float) toDouble(value, def);
  }

  public int asInt(Object value, int def) {
    if (value instanceof Number) {
      return ((Number) value).intValue();
    }
    double d = toDouble(value, Double.NaN);
    return Double.isNaN(d) ? def : (int) d;
  }

  public long asLong(Object value, long def) {
    if (value instanceof Number) {
      return ((Number) value).longValue();
    }
    double d = toDouble(value, Double.NaN);
    return Double.isNaN(d) ? def : (long) d;
  }

  public String asString(Object value, String def) {
    if (value == null) {
      return def;
    }
    if (value instanceof Double || value instanceof Float) {
      double d = ((Number) value).doubleValue();
      if (d == Math.rint(d) && !Double.isInfinite(d) && Math.abs(d) < 1e15) {
        return String.valueOf((long) d);
      }
    }
    if (value instanceof Date) {
      return new CalendarDate((Date) value).toString();
    }
    return value.toString();
  }

  public CalendarDate toDate(Object value, CalendarDate def) {
    if (value instanceof CalendarDate) {
      return ((CalendarDate) value).copy();
    }
    if (value instanceof Date) {
      return new CalendarDate((Date) value);
    }
    if (value instanceof String) {
      CalendarDate d = CalendarDate.parse((String) value, false, false);
      return d == null ? def : d;
    }
    return def;
  }

  /** A date as the engine's date-time value. */
  public Object toValue(CalendarDate date) {
    return date == null ? null : new java.sql.Timestamp(date.toMillis());
  }

  /**
   * The value as the Java type of the SQL type (Integer, Long, Double, BigDecimal rounded to the scale,
   * Boolean, String, Timestamp/Date/Time); null stays null, a value that does not convert is kept.
   *
   * @param format the date format, or null for the built-in ones
   */
  public Object convert(Object value, int sqlType, int scale, Object format) {
    if (value == null) {
      return null;
    }
    switch (sqlType) {
      case Types.TINYINT:
      case Types.SMALLINT:
      case Types.INTEGER: {
        double d = toDouble(value, Double.NaN);
        return Double.isNaN(d) ? value : (Object) Integer.valueOf((int) d);
      }
      case Types.BIGINT: {
        double d = toDouble(value, Double.NaN);
        if (Double.isNaN(d)) {
          return value;
        }
        return value instanceof Number ? Long.valueOf(((Number) value).longValue()) : Long.valueOf((long) d);
      }
      case Types.REAL:
      case Types.FLOAT:
      case Types.DOUBLE: {
        double d = toDouble(value, Double.NaN);
        return Double.isNaN(d) ? value : (Object) Double.valueOf(d);
      }
      case Types.DECIMAL:
      case Types.NUMERIC: {
        double d = toDouble(value, Double.NaN);
        if (Double.isNaN(d) || Double.isInfinite(d)) {
          return value;
        }
        BigDecimal b = value instanceof BigDecimal ? (BigDecimal) value : new BigDecimal(Double.toString(d));
        return scale >= 0 ? b.setScale(scale, BigDecimal.ROUND_HALF_UP) : b;
      }
      case Types.BIT:
      case Types.BOOLEAN:
        if (value instanceof Boolean) {
          return value;
        }
        if (value instanceof Number) {
          return Boolean.valueOf(((Number) value).doubleValue() != 0);
        }
        return Boolean.valueOf(StringUtil.toBoolean(value.toString(), false));
      case Types.CHAR:
      case Types.VARCHAR:
      case Types.LONGVARCHAR:
      case Types.NCHAR:
      case Types.NVARCHAR:
        return asString(value, null);
      case Types.DATE:
      case Types.TIME:
      case Types.TIMESTAMP: {
        CalendarDate d = format instanceof String && value instanceof String
            ? CalendarDate.parse((String) value, new String[] { (String) format }, true, false, true, java.util.Locale.US, false)
            : toDate(value, null);
        if (d == null) {
          return value;
        }
        if (sqlType == Types.DATE) {
          return new java.sql.Date(d.toMillis());
        }
        if (sqlType == Types.TIME) {
          return new java.sql.Time(d.toMillis());
        }
        return new java.sql.Timestamp(d.toMillis());
      }
      default:
        return value;
    }
  }
}
