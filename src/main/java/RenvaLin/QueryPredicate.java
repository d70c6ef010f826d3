package RenvaLin;

/**
 * A condition on the values of a query (x IN (SELECT ...), x = (SELECT ...)): the value compared,
 * the operator and the query.
 */
class QueryPredicate {
  private final Expression2 left;
  private final CompareOperator operator;
  private final SubqueryExpression query;

  public QueryPredicate(Expression2 left, CompareOperator operator, SubqueryExpression query) {
    this.left = left;
    this.operator = operator;
    this.query = query;
  }

  public Expression2 getLeft() {
    return left;
  }

  public CompareOperator getOperator() {
    return operator;
  }

  /** The query (a Query). */
  public Expression2 getQuery() {
    return query;
  }
}
