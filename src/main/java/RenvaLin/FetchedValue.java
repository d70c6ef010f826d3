package RenvaLin;

/**
 * A value a query engine fetched for a column: the value and its SQL type.
 */
class FetchedValue {
  private final Object value;
  private final int type;

  public FetchedValue(Object value, int type) {
    this.value = value;
    this.type = type;
  }

  public Object getValue() {
    return value;
  }

  public int getType() {
    return type;
  }

  public boolean isNull() {
    return value == null;
  }
}
