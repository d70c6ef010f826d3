package RenvaLin;

import java.util.List;

/**
 * Counts distinct values through a derived table: SELECT COUNT(DISTINCT x) FROM t WHERE w becomes
 * SELECT COUNT(x) FROM (SELECT DISTINCT x FROM t WHERE w) AS cd1, the column keeping its name. For
 * a query whose select list is that one count of a column, without GROUP BY, HAVING or ORDER BY.
 */
final class CountDistinctTransform extends QueryTransform {
  private int counter;

  public CountDistinctTransform(Context2 context, List<Exception> errors) {
    super(NormalizationOption.Count_Distinct, context, errors);
  }

  @Override
  protected void transform(Formula f) {
    if (f.getColumns().size() != 1 || !(f.getColumns().get(0) instanceof FunctionCall) || f.getGroupBy() != null
        || f.getHaving() != null || f.getOrderBy() != null || f.isDistinct() || f.getOperands().isEmpty()) {
      return;
    }
    FunctionCall count = (FunctionCall) f.getColumns().get(0);
    if (!count.isDistinct() || count.isWindow() || !"COUNT".equalsIgnoreCase(count.getName())
        || count.getArguments().size() != 1 || !(count.getArguments().get(0) instanceof ColumnDef)) {
      return;
    }
    ColumnDef x = (ColumnDef) count.getArguments().get(0);
    ColumnList<Column> inner = new ColumnList<Column>();
    inner.add(new ColumnDef(x.getTable(), x.getName()));
    Formula q = new Formula(inner, null);
    q.setOperands(f.getOperands());
    q.setCondition(f.getCondition());
    q.setDistinct(true);
    String alias = "cd" + (++counter);
    QualifiedName derived = new QualifiedName(null, null, alias, alias);
    derived.setQuery(q);
    ColumnList<Expression2> args = new ColumnList<Expression2>();
    args.add(new ColumnDef(new QualifiedName(alias), x.getName()));
    ColumnList<Column> outer = new ColumnList<Column>();
    outer.add(new FunctionCall(count.getName(), count.getAlias(), args));
    f.setColumns(outer);
    f.setOperands(new ColumnList<QualifiedName>(java.util.Collections.singletonList(derived)));
    f.setCondition(null);
  }
}
