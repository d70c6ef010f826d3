package RenvaLin;

/**
 * An argument of a table function call: a value evaluated for the call (an evaluator, with its
 * SQL type), or a name the function reads itself (not an evaluator).
 */
class FunctionArgument implements Evaluator {
  private final Object value;
  private final int type;
  private final boolean evaluator;

  /** An evaluated argument. */
  public FunctionArgument(Object value, int type) {
    this.value = value;
    this.type = type;
    this.evaluator = true;
  }

  /** A name argument. */
  public FunctionArgument(String name) {
    this.value = name;
    this.type = java.sql.Types.VARCHAR;
    this.evaluator = false;
  }

  public boolean isEvaluator() {
    return evaluator;
  }

  @Override
  public Object getValue() {
    return value;
  }

  @Override
  public int getType() {
    return type;
  }

  @Override
  public boolean isNull() {
    return value == null;
  }

  @Override
  public int compare(Evaluator other, Context context) {
    return context.compare(this, other);
  }
}
