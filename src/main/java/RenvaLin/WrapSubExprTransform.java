package RenvaLin;

import java.util.List;

/**
 * Wraps the UNION, EXCEPT or INTERSECT a subquery expression holds into a derived table, so that
 * the subquery is one SELECT: x IN (SELECT a FROM t UNION SELECT b FROM u) becomes
 * x IN (SELECT * FROM (SELECT a FROM t UNION SELECT b FROM u) AS sub1).
 */
final class WrapSubExprTransform extends AbstractSheetProcessor {
  private int counter;

  public WrapSubExprTransform(Context2 context, List<Exception> errors) {
    super(NormalizationOption.WrapSubExpr, context, errors);
  }

  @Override
  protected boolean accepts(Node node) {
    return isValidTable(node);
  }

  @Override
  protected void handle(Node node) {
    try {
      new ExpressionVisitor() {
        @Override
        protected Expression2 visitExpression(Expression2 e) throws Exception {
          Expression2 r = super.visitExpression(e);
          if (r instanceof SubqueryExpression && ((SubqueryExpression) r).getQuery() instanceof SetOperation) {
            QualifiedName derived = new QualifiedName(null, null, "sub" + (++counter), "sub" + counter);
            derived.setQuery(((SubqueryExpression) r).getQuery());
            ColumnList<Column> star = new ColumnList<Column>();
            star.add(new TableReference(null));
            return new SubqueryExpression(new Formula(star, derived), ((SubqueryExpression) r).isExists());
          }
          return r;
        }
      }.rewrite(new ArgumentList(node));
    } catch (Exception e) {
      errors.add(e);
    }
  }
}
