package RenvaLin;

/**
 * The rewriter of a select (without grouping) with an item the source can't compute: the source
 * reads the FROM filtered by the WHERE, and sorts and pages the rows when it runs the ORDER BY,
 * LIMIT and OFFSET of the select and they read no item of the select list; the engine computes the
 * items (and sorts and pages when the source did not).
 */
class SelectListItemRewriter extends SubqueryRewriter {

  public SelectListItemRewriter(SelectAnalysis s) {
    super(s);
  }

  @Override
  protected AbstractBlockState rewriteSelect(SelectAnalysis s, ScriptContext cx) throws Exception {
    Formula f = (Formula) s.getSelect();
    Formula select = nest(s, f.getCondition() == null ? null : (Expression2) f.getCondition().clone());
    if (select == null) {
      return null;
    }
    select.setCondition(null);
    QualifiedName nested = select.getOperands().get(0);
    if (f.getOperands().size() == 1 && !f.isDistinct() && s.runs(RewriteKind.OrderBy) && s.runs(RewriteKind.Offset)
        && s.runs(RewriteKind.Limit) && ordersBySource(f)) {
      if (nested.getNestedTable().getQuery() == null) {
        Formula all = new Formula((ColumnList<Column>) null, nested.getNestedTable());
        all.getColumns().add(new TableReference(null));
        nested.setNestedTable(new QualifiedName(all, uniqueName("sq")));
      }
      Formula read = (Formula) nested.getNestedTable().getQuery();
      read.setOrderBy(select.getOrderBy());
      read.setLimit(f.getLimit());
      read.setOffset(f.getOffset());
      select.setOrderBy(null);
      select.setLimit(-1);
      select.setOffset(-1);
    }
    return select;
  }

  /** Whether the ORDER BY of the select reads only columns of its tables (no alias or position of an item). */
  private static boolean ordersBySource(Formula f) {
    if (f.getOrderBy() == null) {
      return true;
    }
    for (Object item : f.getOrderBy()) {
      Expression2 e = ((OrderItem) item).getExpression();
      if (e instanceof FormulaValue2 || e instanceof SubqueryExpression) {
        return false;
      }
      for (Object p : parts(e, new java.util.ArrayList<Object>())) {
        if (p instanceof ColumnDef && ((ColumnDef) p).getTable() == null) {
          for (Column c : f.getColumns()) {
            if (c.getAlias() != null && (!(c instanceof ColumnDef) || c.hasAlias()) && c.getAlias().equalsIgnoreCase(((ColumnDef) p).getName())) {
              return false;
            }
          }
        }
      }
    }
    return true;
  }

  private static java.util.List<Object> parts(Expression2 e, java.util.List<Object> out) {
    out.add(e);
    for (Expression2 child : e.getChildren()) {
      if (child != null) {
        parts(child, out);
      }
    }
    return out;
  }
}
