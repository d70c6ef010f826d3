package RenvaLin;

/**
 * A comparison: left operator right (a = 1, name LIKE 'A%', id IN (1, 2)).
 */
public class ComparisonExpr extends Expression2 implements BinaryPart {
  private Expression2 left;
  private CompareOperator operator;
  private Expression2 right;

  public ComparisonExpr(Expression2 left, CompareOperator operator, Expression2 right) {
    this.left = left;
    this.operator = operator;
    this.right = right;
  }

  public Expression2 getLeft() {
    return left;
  }

  public CompareOperator getOperator() {
    return operator;
  }

  public Expression2 getRight() {
    return right;
  }

  /** The escape character of LIKE ... ESCAPE: none, as the parser reads no ESCAPE clause. */
  public Expression2 getEscape() {
    return null;
  }

  @Override
  public boolean isAtomic() {
    return false;
  }

  @Override
  public java.util.List<Expression2> getChildren() {
    return java.util.Arrays.asList(left, right);
  }

  @Override
  public Object clone() {
    ComparisonExpr copy = (ComparisonExpr) super.clone();
    copy.left = left == null ? null : (Expression2) left.clone();
    copy.right = right == null ? null : (Expression2) right.clone();
    return copy;
  }

  @Override
  public String toString() {
    return operand(left) + " " + operator.getSymbol() + " " + operand(right);
  }
}
