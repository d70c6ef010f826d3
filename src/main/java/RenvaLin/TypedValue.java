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
  private TypeInfo typeInfo;

  /**
   * A value of the given java.sql.Types code, shown in the format given (null for the built-in
   * ones), with the full type of a composite value (or null).
   */
  public TypedValue(int sqlType, Object value, Object format, TypeInfo typeInfo) {
    this(Literal.kindOf(sqlType, value), value);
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
