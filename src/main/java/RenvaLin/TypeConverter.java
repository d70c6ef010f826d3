package RenvaLin;

/**
 * The layer of a result source that gives row values the Java type of their
 * column (numbers, booleans, dates) instead of the text the sheet holds.
 */
class TypeConverter extends AbstractWrapper {
  public TypeConverter(ConnectionBase connection, ResultSource next) {
    super(connection, next);
  }

  @Override
  public EvalRow execute(Row parentRow, FieldSpec fields, int index) throws Exception {
    final EvalRow rows = super.execute(parentRow, fields, index);
    if (rows == null) {
      return null;
    }
    return new EvalRow() {
      public boolean next() throws Exception {
        return rows.next();
      }

      public Object getValue(int column) throws Exception {
        return convert(rows.getValue(column), rows.getColumns()[column].getType());
      }

      public ColumnInfo[] getColumns() throws Exception {
        return rows.getColumns();
      }

      public void close() throws Exception {
        rows.close();
      }

      public int getUpdateCount() throws Exception {
        return rows.getUpdateCount();
      }
    };
  }

  /** The value as the Java type of the SQL type; text that doesn't fit the type is kept as it is. */
  static Object convert(Object value, int sqlType) {
    if (!(value instanceof String) || ((String) value).length() == 0) {
      return value;
    }
    String s = ((String) value).trim();
    try {
      switch (sqlType) {
        case java.sql.Types.INTEGER: case java.sql.Types.SMALLINT: case java.sql.Types.TINYINT:
          return Integer.valueOf((int) Double.parseDouble(s));
        case java.sql.Types.BIGINT:
          return Long.valueOf((long) Double.parseDouble(s));
        case java.sql.Types.DOUBLE: case java.sql.Types.FLOAT: case java.sql.Types.REAL:
          return Double.valueOf(s);
        case java.sql.Types.DECIMAL: case java.sql.Types.NUMERIC:
          return new java.math.BigDecimal(s);
        case java.sql.Types.BOOLEAN: case java.sql.Types.BIT:
          return Boolean.valueOf(StringUtil.toBoolean(s, false));
        case java.sql.Types.TIMESTAMP:
          return new java.sql.Timestamp(CalendarDate.parse(s).toMillis());
        case java.sql.Types.DATE:
          return new java.sql.Date(CalendarDate.parse(s).toMillis());
        case java.sql.Types.TIME:
          return new java.sql.Time(CalendarDate.parse(s).toMillis());
        default:
          return value;
      }
    } catch (RuntimeException e) {
      return value;
    }
  }
}
