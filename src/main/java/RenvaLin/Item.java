package RenvaLin;

/**
 * A value an aggregate works on (an argument's value for a row, or the node of a result).
 */
class Item {
  private Object value;

  public Item() {
  }

  public Item(Object value) {
    this.value = value;
  }

  public Object getValue() {
    return value;
  }

  public void setValue(Object value) {
    this.value = value;
  }

  @Override
  public String toString() {
    return String.valueOf(value);
  }
}
