package RenvaLin;

/**
 * Two operands joined by an arithmetic operator or by || (qty * 2, a || b).
 */
public class ArithmeticExpression extends Expression2 implements BinaryPart {
  private Expression2 left;
  private ArithmeticOperator operator;
  private Expression2 right;

  public ArithmeticExpression(Expression2 left, ArithmeticOperator operator, Expression2 right) {
    this.left = left;
    this.operator = operator;
    this.right = right;
  }

  public Expression2 getLeft() {
    return left;
  }

  public ArithmeticOperator getOperator() {
    return operator;
  }

  public Expression2 getRight() {
    return right;
  }

  @Override
  public boolean isConstant() {
    return false;
  }

  @Override
  public java.util.List<Expression2> getChildren() {
    return java.util.Arrays.asList(left, right);
  }

  @Override
  public Object clone() {
    ArithmeticExpression copy = (ArithmeticExpression) super.clone();
    copy.left = left == null ? null : (Expression2) left.clone();
    copy.right = right == null ? null : (Expression2) right.clone();
    return copy;
  }

  /** The operand as SQL, in parentheses where the operators would otherwise bind it otherwise. */
  private String side(Expression2 e, boolean isRight) {
    if (e instanceof ArithmeticExpression) {
      int p = ((ArithmeticExpression) e).operator.getPrecedence();
      if (p > operator.getPrecedence() || (p == operator.getPrecedence() && !isRight)) {
        return e.toString();
      }
      return "(" + e + ")";
    }
    return operand(e);
  }

  @Override
  public String toString() {
    return side(left, false) + " " + operator.getSymbol() + " " + side(right, true);
  }
}
