package RenvaLin;

/**
 * Normalizes the aggregates of an expression: the minimum or maximum of a negated value is the
 * negated maximum or minimum of the value (MIN(-x) is -MAX(x), MAX(-x) is -MIN(x)), the other parts
 * of the expression as they are. visit takes the expression, getResult gives it normalized.
 */
class AggregateExtractor {
  private Expression2 result;

  /** Whether the expression is a call of an aggregate function (not a window function). */
  static boolean isAggregate(Expression2 e) {
    return e instanceof QueryContext && !((QueryContext) e).isWindow() && AggregateFunction.isAggregate(((QueryContext) e).getName());
  }

  public void visit(Expression2 expression) {
    result = JoinBuilder.transform(expression, null, new RewriteRule() {
      @Override
      public boolean matches(Expression2 e, Expression2 context) {
        if (!isAggregate(e) || ((QueryContext) e).isDistinct() || ((QueryContext) e).getArguments().size() != 1) {
          return false;
        }
        String name = ((QueryContext) e).getName();
        Expression2 arg = ((QueryContext) e).getArguments().get(0);
        return ("MIN".equalsIgnoreCase(name) || "MAX".equalsIgnoreCase(name)) && arg instanceof QueryContext
            && "NEGATE".equalsIgnoreCase(((QueryContext) arg).getName()) && ((QueryContext) arg).getArguments().size() == 1;
      }

      @Override
      public Expression2 rewrite(Expression2 e, Expression2 context) {
        QueryContext call = (QueryContext) e;
        Expression2 value = ((QueryContext) call.getArguments().get(0)).getArguments().get(0);
        ColumnList<Expression2> args = new ColumnList<Expression2>();
        args.add(value);
        QueryContext other = new QueryContext("MIN".equalsIgnoreCase(call.getName()) ? "MAX" : "MIN", args);
        ColumnList<Expression2> negate = new ColumnList<Expression2>();
        negate.add(other);
        return new QueryContext("NEGATE", call.hasAlias() ? call.getAlias() : null, negate);
      }
    });
  }

  /** The expression visited, normalized. */
  public Expression2 getResult() {
    return result;
  }
}
