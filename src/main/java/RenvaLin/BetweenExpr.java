package RenvaLin;

/**
 * A range condition: value [NOT] BETWEEN low AND high.
 */
public class BetweenExpr extends Expression2 {
  private Expression2 value;
  private Expression2 low;
  private Expression2 high;
  private final boolean not;

  public BetweenExpr(Expression2 value, Expression2 low, Expression2 high, boolean not) {
    this.value = value;
    this.low = low;
    this.high = high;
    this.not = not;
  }

  public Expression2 getValueExpression() {
    return value;
  }

  public Expression2 getLow() {
    return low;
  }

  public Expression2 getHigh() {
    return high;
  }

  /** Whether the condition is NOT BETWEEN. */
  public boolean isNot() {
    return not;
  }

  @Override
  public boolean isAtomic() {
    return false;
  }

  @Override
  public java.util.List<Expression2> getChildren() {
    return java.util.Arrays.asList(value, low, high);
  }

  @Override
  public Object clone() {
    BetweenExpr copy = (BetweenExpr) super.clone();
    copy.value = value == null ? null : (Expression2) value.clone();
    copy.low = low == null ? null : (Expression2) low.clone();
    copy.high = high == null ? null : (Expression2) high.clone();
    return copy;
  }

  @Override
  public String toString() {
    return operand(value) + (not ? " NOT" : "") + " BETWEEN " + operand(low) + " AND " + operand(high);
  }
}
