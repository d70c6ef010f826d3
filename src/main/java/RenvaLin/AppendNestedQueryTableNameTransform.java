package RenvaLin;

import java.util.List;

/**
 * Qualifies the columns of a query that reads one derived table by the derived table's name:
 * SELECT a FROM (SELECT a FROM t) AS x WHERE b = 1 names x.a and x.b.
 */
final class AppendNestedQueryTableNameTransform extends QueryTransform {
  public AppendNestedQueryTableNameTransform(Context2 context, List<Exception> errors) {
    super(NormalizationOption.AppendNestedQueryTableName, context, errors);
  }

  @Override
  protected void transform(Formula f) throws Exception {
    ColumnList<QualifiedName> tables = f.getOperands();
    if (tables.size() != 1 || tables.get(0).hasJoin() || tables.get(0).getQuery() == null || !tables.get(0).hasAlias()) {
      return;
    }
    final QualifiedName name = new QualifiedName(tables.get(0).getAlias());
    final Formula query = f;
    new ExpressionVisitor() {
      @Override
      protected Expression2 visitExpression(Expression2 e) throws Exception {
        if (getStatement() != query || clause == SqlClause.ORDERBY) {
          return super.visitExpression(e);
        }
        if (e instanceof ColumnDef && ((ColumnDef) e).getTable() == null) {
          ColumnDef c = (ColumnDef) e;
          return new ColumnDef(name, c.getName(), c.hasAlias() ? c.getAlias() : null);
        }
        return super.visitExpression(e);
      }
    }.rewrite(new ArgumentList(f));
  }
}
