package RenvaLin;

/**
 * An expression of a statement as it is evaluated: for each row it gives a value, and it knows the
 * SQL type of its values.
 */
abstract class Expression {
  /** The value for the current row. */
  public abstract Object evaluate(EvalContext context, EvalRow row) throws Exception;

  /** The SQL type of the values. */
  public abstract TypeInfo resolveType(EvalContext context) throws Exception;

  /** Whether the expression can be evaluated (its parts can). */
  public boolean isValid() throws Exception {
    return true;
  }

  /** Whether the value is the same for every row, so it can be calculated once. */
  public boolean isConstant() throws Exception {
    return false;
  }
}
