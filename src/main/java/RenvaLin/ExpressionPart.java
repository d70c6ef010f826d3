package RenvaLin;

/**
 * A node of a SQL expression tree, such as the condition of a WHERE clause.
 */
public abstract class ExpressionPart implements Cloneable {
  /** The expressions this one is made of (operands, arguments, list items), in the order written. */
  public java.util.List<Expression2> getChildren() {
    return new java.util.ArrayList<Expression2>();
  }

  /**
   * Visits the expression: a column, call or other item that names a value through visitColumn,
   * any other node through visitExpression, then its parts. A subquery is visited as a node; the
   * query inside is not entered.
   */
  public void accept(QueryVisitor visitor) throws Exception {
    if (this instanceof Column) {
      visitor.visitColumn((Column) this);
    } else {
      visitor.visitExpression(this);
    }
    if (this instanceof SubqueryExpression) {
      return;
    }
    for (Expression2 child : getChildren()) {
      if (child != null) {
        child.accept(visitor);
      }
    }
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
