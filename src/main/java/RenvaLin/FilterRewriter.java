package RenvaLin;

/**
 * Rewrites the conditions of a statement (WHERE, HAVING, the ON of joins, in the queries nested in
 * it too) as filters: each condition is handed to rewrite as a tree of QueryFilter2 nodes, and the
 * tree rewrite gives back becomes the condition.
 */
abstract class FilterRewriter {
  /** The filter rewritten. */
  protected abstract QueryFilter2 rewrite(QueryFilter2 filter) throws Exception;

  /** Rewrites the conditions of the statement in place; whether any changed. */
  public boolean apply(ArgumentList statement) throws Exception {
    final boolean[] changed = new boolean[1];
    new ExpressionVisitor() {
      private boolean inside;

      @Override
      protected Expression2 visitExpression(Expression2 e) throws Exception {
        if (inside || (clause != SqlClause.CRITERIA && clause != SqlClause.HAVING) || e instanceof SubqueryExpression) {
          return super.visitExpression(e);
        }
        inside = true;
        Expression2 r;
        try {
          r = super.visitExpression(e);
        } finally {
          inside = false;
        }
        String before = String.valueOf(r);
        Expression2 out = toCondition((Expression2) FilterRewriter.this.rewrite(toFilter(r)));
        if (!before.equals(String.valueOf(out))) {
          changed[0] = true;
          return out;
        }
        return r;
      }
    }.rewrite(statement);
    return changed[0];
  }

  /** The condition as a tree of filters. */
  static QueryFilter2 toFilter(Expression2 e) {
    if (e instanceof LogicalExpr) {
      LogicalExpr l = (LogicalExpr) e;
      return new LogicalFilter((Expression2) toFilter(l.getLeft()), l.getOperator(), (Expression2) toFilter(l.getRight()));
    }
    if (e instanceof NotExpr) {
      return new NotFilter(toFilter(((NotExpr) e).getOperand()));
    }
    if (e instanceof ComparisonExpr) {
      ComparisonExpr c = (ComparisonExpr) e;
      return new ComparisonFilter(c.getLeft(), c.getOperator(), c.getRight());
    }
    if (e instanceof FunctionCall) {
      return new FunctionFilter((FunctionCall) e);
    }
    return new PredicateFilter(e);
  }

  /** The tree of filters as the condition the engine evaluates. */
  static Expression2 toCondition(Expression2 e) {
    if (e instanceof PredicateFilter) {
      return ((PredicateFilter) e).getPredicate();
    }
    if (e instanceof LogicalExpr) {
      LogicalExpr l = (LogicalExpr) e;
      return new LogicalExpr(toCondition(l.getLeft()), l.getOperator(), toCondition(l.getRight()));
    }
    if (e instanceof NotExpr) {
      return new NotExpr(toCondition(((NotExpr) e).getOperand()));
    }
    if (e instanceof ComparisonExpr) {
      ComparisonExpr c = (ComparisonExpr) e;
      return new ComparisonExpr(c.getLeft(), c.getOperator(), c.getRight());
    }
    return e;
  }
}
