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
