package RenvaLin;

import java.sql.Types;

/**
 * Converts the text of a column's values to the Java type of the SQL type asked for (a result set's
 * getInt, getDate ...). Text that does not convert to the type asked for is an error, except for the
 * column's own type: a value the sheet holds that is not of the column's type is given as it is.
 */
class ColumnConverter {
  private final ColumnInfo column;
  private final Converter converter = new Converter();

  public ColumnConverter(ColumnInfo column) {
    this.column = column;
  }

  /** The text as the SQL type; maxLength (-1 for none) cuts text to the length of the column. */
  public Object convert(String text, int sqlType, int maxLength) throws ProviderException {
    if (text == null) {
      return null;
    }
    Object v = converter.convert(text, sqlType, -1, null);
    boolean ok;
    if (ScalarExpression.isNumeric(sqlType)) {
      ok = v instanceof Number;
    } else if (ScalarExpression.isDate(sqlType)) {
      ok = v instanceof java.util.Date;
    } else if (sqlType == Types.BIT || sqlType == Types.BOOLEAN) {
      String t = text.trim();
      ok = t.equalsIgnoreCase("true") || t.equalsIgnoreCase("false") || t.equals("1") || t.equals("0")
          || t.equalsIgnoreCase("yes") || t.equalsIgnoreCase("no");
    } else {
      ok = true;
    }
    if (!ok) {
      if (column != null && sqlType == column.getType()) {
        return text;
      }
      throw new ProviderException("Conversion", Messages.format("The value {0} is not a {1}.", text,
          TypeResolver.toTypeName(sqlType)));
    }
    if (sqlType == Types.TIME && v instanceof java.util.Date) {
      v = java.sql.Time.valueOf(new java.sql.Time(((java.util.Date) v).getTime()).toString());
    } else if (sqlType == Types.DATE && v instanceof java.util.Date) {
      v = java.sql.Date.valueOf(new java.sql.Date(((java.util.Date) v).getTime()).toString());
    }
    if (v instanceof String && maxLength > 0 && ScalarExpression.isText(sqlType) && ((String) v).length() > maxLength) {
      v = ((String) v).substring(0, maxLength);
    }
    return v;
  }

  /** The text a value is held as between the engine and the result set (read back by convert). */
  public static String toText(Object value) {
    if (value == null) {
      return null;
    }
    if (value instanceof java.math.BigDecimal) {
      return ((java.math.BigDecimal) value).toPlainString();
    }
    if (value instanceof java.sql.Timestamp || value instanceof java.sql.Date || value instanceof java.sql.Time) {
      return value.toString();
    }
    if (value instanceof java.util.Date) {
      return new java.sql.Timestamp(((java.util.Date) value).getTime()).toString();
    }
    if (value instanceof CalendarDate) {
      return new java.sql.Timestamp(((CalendarDate) value).toMillis()).toString();
    }
    if (value instanceof byte[]) {
      return StringUtil2.toHex((byte[]) value);
    }
    return value.toString();
  }
}
