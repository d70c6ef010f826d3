package RenvaLin;

/**
 * A WHEN ... THEN ... of a CASE as the engine evaluates it. In a CASE without an operand the WHEN
 * is a condition, and the clause gives its THEN value where the condition is TRUE and NO_MATCH
 * elsewhere; in a CASE with an operand the WHEN is the value the operand is compared with.
 */
final class WhenClause {
  /** What a clause gives for a row its condition does not hold for. */
  public static final Object NO_MATCH = new Object();

  private final Expression condition;
  private final Expression result;

  public WhenClause(Expression condition, Expression result) {
    this.condition = condition;
    this.result = result;
  }

  /** The WHEN: a condition, or the value the CASE operand is compared with. */
  public Expression getCondition() {
    return condition;
  }

  /** The THEN value. */
  public Expression getResult() {
    return result;
  }

  /** The THEN value where the WHEN condition is TRUE, else NO_MATCH. */
  public Object evaluate(EvalContext context, EvalRow row) throws Exception {
    if (Boolean.TRUE.equals(ConditionExpression.toBoolean(condition.evaluate(context, row)))) {
      return result.evaluate(context, row);
    }
    return NO_MATCH;
  }

  /** The type of the THEN value. */
  public TypeInfo resolveType(EvalContext context) throws Exception {
    return result.resolveType(context);
  }

  public boolean isConstant() throws Exception {
    return condition.isConstant() && result.isConstant();
  }
}
