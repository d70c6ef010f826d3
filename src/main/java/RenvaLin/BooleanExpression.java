package RenvaLin;

/**
 * A query expression whose values are conditions: TRUE, FALSE or NULL (unknown). A WHERE, ON or
 * HAVING keeps a row only where it is TRUE.
 */
interface BooleanExpression extends QueryExpression {
  /** Whether the condition holds (is TRUE) for the row. */
  default boolean isTrue(EvalContext context, EvalRow row) throws Exception {
    return Boolean.TRUE.equals(((Expression) this).evaluate(context, row));
  }
}
