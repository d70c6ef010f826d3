package RenvaLin;

/** A comparison of a filter (a = 1, b IS NULL, c IN (1, 2), d LIKE 'x%'). */
class ComparisonFilter extends ComparisonExpr implements QueryFilter2 {
  public ComparisonFilter(Expression2 left, CompareOperator operator, Expression2 right) {
    super(left, operator, right);
  }
}
