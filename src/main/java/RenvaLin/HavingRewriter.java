package RenvaLin;

import java.util.Hashtable;
import java.util.List;

/**
 * The rewriter of a select whose HAVING the source can't run: the source runs the select without
 * it (grouping and computing the items), read as a derived table; the engine filters its rows by
 * the HAVING, then sorts and pages them, the HAVING and ORDER BY mapped to the items of the select
 * (AbstractRewriter.buildOrderMap). Null when they read what no item gives.
 */
class HavingRewriter extends SubqueryRewriter {

  public HavingRewriter(SelectAnalysis s) {
    super(s);
  }

  @Override
  protected AbstractBlockState rewriteSelect(SelectAnalysis s, ScriptContext cx) throws Exception {
    Formula f = (Formula) s.getSelect();
    for (Column c : f.getColumns()) {
      if (c instanceof TableReference) {
        return null;
      }
    }
    Formula inner = inner(s);
    inner.setHaving(null);
    inner.setOrderBy(null);
    inner.setLimit(-1);
    inner.setOffset(-1);
    inner.setDistinct(false);
    String alias = uniqueName("hv");
    QualifiedName table = new QualifiedName(inner, alias);
    List<Expression2> clause = s.clauses(SqlClause.HAVING);
    clause.addAll(s.clauses(SqlClause.ORDERBY));
    ColumnList<Expression2> tasks = new ColumnList<Expression2>();
    for (Expression2 e : clause) {
      AbstractRewriter.collectOrderItems(e, clause, tasks, s, true);
    }
    Hashtable<String, Expression2> map = AbstractRewriter.buildOrderMap(s, tasks, table, inner.getColumns(), null, null, null);
    Expression2 having = AbstractRewriter.resolveColumn((Expression2) f.getHaving(), map);
    if (having == null || !AbstractRewriter.readsOnly(having, alias, null)) {
      return null;
    }
    Formula outer = wrapWithAlias(inner, alias, having);
    if (f.getOrderBy() != null) {
      ColumnList<OrderItem> order = new ColumnList<OrderItem>();
      for (Object item : f.getOrderBy()) {
        OrderItem o = (OrderItem) item;
        Expression2 e = AbstractRewriter.resolveColumn(o.getExpression(), map);
        if (!AbstractRewriter.readsOnly(e, alias, null)) {
          return null;
        }
        order.add(new OrderItem(e, o.getDirection(), o.getNulls(), o.getCollation()));
      }
      outer.setOrderBy(order);
    }
    outer.setLimit(f.getLimit());
    outer.setOffset(f.getOffset());
    outer.setDistinct(f.isDistinct());
    return outer;
  }
}
