package RenvaLin;

/**
 * A value of a given SQL type with the format it is shown in (null for the default), as a row list
 * holds it. (ConstantValue is the constant of a predicate.)
 */
final class ConstantValue2 implements Evaluator {
  private final Object value;
  private final int type;
  private final Object format;

  public ConstantValue2(Object value, int type, Object format) {
    this.value = value;
    this.type = type;
    this.format = format;
  }

  @Override
  public Object getValue() {
    return value;
  }

  @Override
  public int getType() {
    return type;
  }

  public Object getFormat() {
    return format;
  }

  @Override
  public boolean isNull() {
    return value == null;
  }

  @Override
  public int compare(Evaluator other, Context context) {
    return context.compare(this, other);
  }

  /** Values of the same type and equal values are equal (keys of value maps). */
  @Override
  public boolean equals(Object o) {
    if (!(o instanceof ConstantValue2)) {
      return false;
    }
    ConstantValue2 c = (ConstantValue2) o;
    return type == c.type && (value == null ? c.value == null : value.equals(c.value));
  }

  @Override
  public int hashCode() {
    return value == null ? type : value.hashCode() * 31 + type;
  }

  @Override
  public String toString() {
    return String.valueOf(value);
  }
}
