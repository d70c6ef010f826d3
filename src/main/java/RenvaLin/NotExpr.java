package RenvaLin;

/**
 * A negated condition: NOT condition.
 */
public class NotExpr extends Expression2 {
  private Expression2 operand;

  public NotExpr(Expression2 operand) {
    this.operand = operand;
  }

  public Expression2 getOperand() {
    return operand;
  }

  @Override
  public boolean isAtomic() {
    return false;
  }

  @Override
  public java.util.List<Expression2> getChildren() {
    return java.util.Arrays.asList(operand);
  }

  @Override
  public Object clone() {
    NotExpr copy = (NotExpr) super.clone();
    copy.operand = operand == null ? null : (Expression2) operand.clone();
    return copy;
  }

  @Override
  public String toString() {
    return "NOT " + (operand instanceof NotExpr ? "(" + operand + ")" : String.valueOf(operand));
  }
}
