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

  @Override
  public String toString() {
    return String.valueOf(value);
  }
}
