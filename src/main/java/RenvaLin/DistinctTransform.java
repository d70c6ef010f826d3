package RenvaLin;

import java.util.List;

/**
 * Turns SELECT DISTINCT into a GROUP BY of the items of the select list, which gives the same
 * rows: for a query without aggregates, GROUP BY, * or subqueries in its select list, whose items
 * are columns or expressions of them.
 */
final class DistinctTransform extends QueryTransform {
  public DistinctTransform(Context2 context, List<Exception> errors) {
    super(NormalizationOption.Distinct, context, errors);
  }

  @Override
  protected void transform(Formula f) {
    if (!f.isDistinct() || isAggregate(f) || hasStar(f) || f.getOperands().isEmpty()) {
      return;
    }
    ColumnList<Expression2> groupBy = new ColumnList<Expression2>();
    for (Column c : f.getColumns()) {
      Expression2 e = c instanceof ExpressionColumn ? ((ExpressionColumn) c).getExpression() : (Expression2) c;
      if (ExpressionUtils.hasSubquery(e) || (e instanceof FunctionCall && ((FunctionCall) e).isWindow())) {
        return;
      }
      groupBy.add(e instanceof ColumnDef ? new ColumnDef(((ColumnDef) e).getTable(), ((ColumnDef) e).getName()) : e);
    }
    f.setGroupBy(groupBy);
    f.setDistinct(false);
  }
}
