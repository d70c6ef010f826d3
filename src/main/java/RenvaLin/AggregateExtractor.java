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
    return e instanceof FunctionCall && !((FunctionCall) e).isWindow() && AggregateFunction.isAggregate(((FunctionCall) e).getName());
  }

  public void visit(Expression2 expression) {
    result = JoinBuilder.transform(expression, null, new RewriteRule() {
      @Override
      public boolean matches(Expression2 e, Expression2 context) {
        if (!isAggregate(e) || ((FunctionCall) e).isDistinct() || ((FunctionCall) e).getArguments().size() != 1) {
          return false;
        }
        String name = ((FunctionCall) e).getName();
        Expression2 arg = ((FunctionCall) e).getArguments().get(0);
        return ("MIN".equalsIgnoreCase(name) || "MAX".equalsIgnoreCase(name)) && arg instanceof FunctionCall
            && "NEGATE".equalsIgnoreCase(((FunctionCall) arg).getName()) && ((FunctionCall) arg).getArguments().size() == 1;
      }

      @Override
      public Expression2 rewrite(Expression2 e, Expression2 context) {
        FunctionCall call = (FunctionCall) e;
        Expression2 value = ((FunctionCall) call.getArguments().get(0)).getArguments().get(0);
        ColumnList<Expression2> args = new ColumnList<Expression2>();
        args.add(value);
        FunctionCall other = new FunctionCall("MIN".equalsIgnoreCase(call.getName()) ? "MAX" : "MIN", args);
        ColumnList<Expression2> negate = new ColumnList<Expression2>();
        negate.add(other);
        return new FunctionCall("NEGATE", call.hasAlias() ? call.getAlias() : null, negate);
      }
    });
  }

  /** The expression visited, normalized. */
  public Expression2 getResult() {
    return result;
  }
}
