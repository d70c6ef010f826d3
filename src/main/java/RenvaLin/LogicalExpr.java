package RenvaLin;

/**
 * Two conditions joined by AND or OR.
 */
public class LogicalExpr extends Expression2 {
  private Expression2 left;
  private LogicalOperator operator;
  private Expression2 right;

  public LogicalExpr(Expression2 left, LogicalOperator operator, Expression2 right) {
    this.left = left;
    this.operator = operator;
    this.right = right;
  }

  public Expression2 getLeft() {
    return left;
  }

  public LogicalOperator getOperator() {
    return operator;
  }

  public Expression2 getRight() {
    return right;
  }

  @Override
  public java.util.List<Expression2> getChildren() {
    return java.util.Arrays.asList(left, right);
  }

  @Override
  public Object clone() {
    LogicalExpr copy = (LogicalExpr) super.clone();
    copy.left = left == null ? null : (Expression2) left.clone();
    copy.right = right == null ? null : (Expression2) right.clone();
    return copy;
  }

  @Override
  public String toString() {
    return "(" + left + " " + operator.name().toUpperCase() + " " + right + ")";
  }
}
