package RenvaLin;

/**
 * A node of a SQL expression tree, such as the condition of a WHERE clause.
 */
public abstract class ExpressionPart implements Cloneable {
  /** The expressions this one is made of (operands, arguments, list items), in the order written. */
  public java.util.List<Expression2> getChildren() {
    return new java.util.ArrayList<Expression2>();
  }

  @Override
  public Object clone() {
    try {
      return super.clone();
    } catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }
}
