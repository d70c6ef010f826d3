package RenvaLin;

/**
 * A query inside an expression: a scalar subquery, (SELECT ...), whose value is its one value;
 * the list of values of x [NOT] IN (SELECT ...); or EXISTS (SELECT ...), true when it has rows.
 * It may refer to the columns of the query around it.
 */
public class SubqueryExpression extends Expression2 implements Query {
  private Node query;
  private final boolean exists;

  public SubqueryExpression(Node query, boolean exists) {
    this.query = query;
    this.exists = exists;
  }

  /** The SELECT (or UNION) of the subquery. */
  public Node getQuery() {
    return query;
  }

  /** The SELECT of the subquery (of the first SELECT of a UNION). */
  @Override
  public AbstractBlockState getSelectList() {
    Node q = query;
    while (q instanceof SetOperation) {
      q = ((SetOperation) q).getLeft();
    }
    return (AbstractBlockState) q;
  }

  /** Whether the expression is EXISTS (subquery). */
  public boolean isExists() {
    return exists;
  }

  /** The expressions of the subquery, so that its parameters are the statement's. */
  @Override
  public java.util.List<Expression2> getChildren() {
    java.util.List<ExpressionPart> parts = new java.util.ArrayList<ExpressionPart>();
    if (query != null) {
      query.collectExpressions(parts);
    }
    java.util.List<Expression2> children = new java.util.ArrayList<Expression2>();
    for (ExpressionPart p : parts) {
      if (p instanceof Expression2) {
        children.add((Expression2) p);
      }
    }
    return children;
  }

  @Override
  public Object clone() {
    SubqueryExpression copy = (SubqueryExpression) super.clone();
    copy.query = query == null ? null : (Node) query.clone();
    return copy;
  }

  @Override
  public String toString() {
    return (exists ? "EXISTS " : "") + "(" + query + ")";
  }
}
