package RenvaLin;

/** Two conditions of a filter joined by AND or OR. */
class LogicalFilter extends LogicalExpr implements QueryFilter2 {
  public LogicalFilter(Expression2 left, LogicalOperator operator, Expression2 right) {
    super(left, operator, right);
  }
}
