package RenvaLin;

/**
 * A value of an SQL expression together with the kind of value it is.
 */
class TypedValue {
  private final ValueType type;
  private final Object value;

  public TypedValue(ValueType type, Object value) {
    this.type = type;
    this.value = value;
  }

  private Object format;
  private Integer sqlType;
  private TypeInfo typeInfo;

  /**
   * A value of the given java.sql.Types code, shown in the format given (null for the built-in
   * ones), with the full type of a composite value (or null).
   */
  public TypedValue(int sqlType, Object value, Object format, TypeInfo typeInfo) {
    this(Literal.kindOf(sqlType, value), value);
    this.sqlType = Integer.valueOf(sqlType);
    this.format = format;
    this.typeInfo = typeInfo;
  }

  public Object getFormat() {
    return format;
  }

  /** The full type of a composite value, or null. */
  public TypeInfo getTypeInfo() {
    return typeInfo;
  }

  /** The java.sql.Types type of the value: the one it was made with, else that of its Java class (NULL for null). */
  public int getSqlType() {
    if (sqlType != null) {
      return sqlType.intValue();
    }
    if (value == null) {
      return java.sql.Types.NULL;
    }
    if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
      return java.sql.Types.INTEGER;
    }
    if (value instanceof Long) {
      return java.sql.Types.BIGINT;
    }
    if (value instanceof Double || value instanceof Float) {
      return java.sql.Types.DOUBLE;
    }
    if (value instanceof Number) {
      return java.sql.Types.DECIMAL;
    }
    if (value instanceof Boolean) {
      return java.sql.Types.BOOLEAN;
    }
    if (value instanceof java.sql.Date) {
      return java.sql.Types.DATE;
    }
    if (value instanceof java.sql.Time) {
      return java.sql.Types.TIME;
    }
    if (value instanceof java.util.Date || value instanceof CalendarDate) {
      return java.sql.Types.TIMESTAMP;
    }
    if (value instanceof byte[]) {
      return java.sql.Types.VARBINARY;
    }
    return java.sql.Types.VARCHAR;
  }

  public ValueType getType() {
    return type;
  }

  public Object getValue() {
    return value;
  }

  /** The value as text, or defaultValue when there is none. */
  public String asString(String defaultValue) {
    return value == null ? defaultValue : String.valueOf(value);
  }

  @Override
  public String toString() {
    return String.valueOf(value);
  }
}
