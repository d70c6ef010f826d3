package RenvaLin;

import java.util.Collection;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * Compares values of SQL expressions: numbers as numbers (numeric text too), dates as instants
 * (date text too), booleans, and other values as text ignoring case, as SQL Server's default
 * collation does. NULL compares as false.
 */
class ValueComparer {
  private final Converter converter;

  public ValueComparer(Converter converter) {
    this.converter = converter == null ? new Converter() : converter;
  }

  /** Whether "a op b" holds; LIKE takes b as the pattern, IN and NOT IN a list (array or collection). */
  public boolean compare(Object a, Object b, CompareOperator op) {
    if (a == null || b == null) {
      return false;
    }
    switch (op) {
      case LIKE:
        return Pattern.compile(PatIndexFunction.toRegex(converter.asString(b, "")),
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(converter.asString(a, "")).find();
      case IN:
        return contains(a, b);
      case NOT_IN:
        return !contains(a, b);
      default:
        break;
    }
    int c = compare(a, b);
    switch (op) {
      case EQUAL:
        return c == 0;
      case NOT_EQUAL:
        return c != 0;
      case BIGGER:
        return c > 0;
      case BIGGER_EQUAL:
        return c >= 0;
      case SMALLER:
        return c < 0;
      case SMALLER_EQUAL:
        return c <= 0;
      default:
        return false;
    }
  }

  /** Less than 0, 0 or more than 0 as a is below, equal to or above b (neither NULL). */
  public int compare(Object a, Object b) {
    if (a instanceof Number || b instanceof Number) {
      double x = converter.toDouble(a, Double.NaN);
      double y = converter.toDouble(b, Double.NaN);
      if (!Double.isNaN(x) && !Double.isNaN(y)) {
        return Double.compare(x, y);
      }
    }
    if (isDate(a) || isDate(b)) {
      CalendarDate x = converter.toDate(a, null);
      CalendarDate y = converter.toDate(b, null);
      if (x != null && y != null) {
        return x.compareTo(y);
      }
    }
    if (a instanceof Boolean && b instanceof Boolean) {
      return ((Boolean) a).compareTo((Boolean) b);
    }
    return converter.asString(a, "").compareToIgnoreCase(converter.asString(b, ""));
  }

  private boolean contains(Object a, Object list) {
    Object[] items = list instanceof Collection ? ((Collection<?>) list).toArray()
        : list instanceof Object[] ? (Object[]) list : new Object[] { list };
    for (int i = 0; i < items.length; i++) {
      if (items[i] != null && compare(a, items[i]) == 0) {
        return true;
      }
    }
    return false;
  }

  private static boolean isDate(Object v) {
    return v instanceof Date || v instanceof CalendarDate;
  }
}
