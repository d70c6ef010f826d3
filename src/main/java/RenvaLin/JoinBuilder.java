package RenvaLin;

/**
 * Rules for the joins of statements.
 */
final class JoinBuilder {
  private JoinBuilder() {
  }

  /** Whether the condition is column = column, the comparison a join on keys makes. */
  public static boolean isSimpleComparison(ExpressionPart condition) {
    if (!(condition instanceof ComparisonExpr)) {
      return false;
    }
    ComparisonExpr c = (ComparisonExpr) condition;
    return c.getOperator() == CompareOperator.EQUAL && c.getLeft() instanceof ColumnDef && c.getRight() instanceof ColumnDef;
  }

  /**
   * Applies the rule through the expression: a part the rule matches is replaced by its rewrite,
   * the parts of other expressions are visited in turn (not the queries of subqueries). context is
   * the expression e is met in.
   */
  public static Expression2 transform(Expression2 e, Expression2 context, RewriteRule rule) {
    if (e == null) {
      return null;
    }
    if (rule.matches(e, context)) {
      return rule.rewrite(e, context);
    }
    if (e instanceof SubqueryExpression) {
      return e;
    }
    java.util.List<Expression2> children = e.getChildren();
    Expression2[] parts = new Expression2[children.size()];
    boolean changed = false;
    for (int i = 0; i < parts.length; i++) {
      parts[i] = transform(children.get(i), e, rule);
      changed |= parts[i] != children.get(i);
    }
    return changed ? ExpressionVisitor.rebuild(e, parts) : e;
  }

  /**
   * Adds a join to the end of the chain of joins of the table: a copy of the table joined (without
   * the joins that hang on it), the kind and the ON condition. Gives the table.
   */
  public static QualifiedName addJoin(QualifiedName table, QualifiedName target, JoinKind kind, ExpressionPart condition) {
    QualifiedName joined = new QualifiedName(target.getCatalog(), target.getSchema(), target.getTable(), target.getAlias());
    joined.setQuery(target.getQuery());
    QualifiedName last = table;
    while (last.hasJoin()) {
      last = last.getJoin().getTable();
    }
    last.setJoin(new JoinSpec(kind, joined, condition));
    return table;
  }

  /** The condition with another ANDed to it; either may be null (none). */
  public static ExpressionPart apply(ExpressionPart condition, ExpressionPart more) {
    if (condition == null) {
      return more;
    }
    if (more == null) {
      return condition;
    }
    return new LogicalExpr((Expression2) condition, LogicalOperator.And, (Expression2) more);
  }
}
