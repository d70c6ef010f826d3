package RenvaLin;

import java.util.ArrayList;
import java.util.List;

/**
 * Writes the semi-joins of WHERE as EXISTS: a condition x IN (SELECT y FROM t [WHERE w]) becomes
 * EXISTS (SELECT * FROM t WHERE [w AND] y = x), for a subquery of one plain SELECT (no aggregates,
 * GROUP BY, DISTINCT, ORDER BY or LIMIT) and an x that names no column of the subquery's tables
 * unqualified. Only conditions joined by AND at the top of WHERE change, where the two agree.
 */
final class SemiAntiJoinExistsTransform extends QueryTransform {
  public SemiAntiJoinExistsTransform(Context2 context, List<Exception> errors) {
    super(NormalizationOption.SemiAntiJoinEXISTS, context, errors);
  }

  @Override
  protected void transform(Formula f) {
    List<Expression2> where = ExpressionUtils.conjuncts(f.getCondition());
    boolean changed = false;
    for (int i = 0; i < where.size(); i++) {
      Expression2 c = where.get(i);
      if (!(c instanceof ComparisonExpr) || ((ComparisonExpr) c).getOperator() != CompareOperator.IN
          || !(((ComparisonExpr) c).getRight() instanceof SubqueryExpression)) {
        continue;
      }
      Expression2 x = ((ComparisonExpr) c).getLeft();
      Node q = ((SubqueryExpression) ((ComparisonExpr) c).getRight()).getQuery();
      if (!(q instanceof Formula) || !isPlain((Formula) q) || ((Formula) q).getColumns().size() != 1
          || !(((Formula) q).getColumns().get(0) instanceof Expression2) || ((Formula) q).getColumns().get(0) instanceof TableReference
          || ExpressionUtils.hasSubquery(x) || ExpressionUtils.qualifiers(x).contains("")
          || sharesAlias(x, (Formula) q)) {
        continue;
      }
      Formula sub = (Formula) ((Formula) q).clone();
      Column item = sub.getColumns().get(0);
      Expression2 y = item instanceof ExpressionColumn ? ((ExpressionColumn) item).getExpression() : (Expression2) item;
      if (y instanceof ColumnDef) {
        y = new ColumnDef(((ColumnDef) y).getTable(), ((ColumnDef) y).getName());
      }
      List<Expression2> inner = ExpressionUtils.conjuncts(sub.getCondition());
      inner.add(new ComparisonExpr(y, CompareOperator.EQUAL, x));
      sub.setCondition(ExpressionUtils.and(inner));
      ColumnList<Column> star = new ColumnList<Column>();
      star.add(new TableReference(null));
      sub.setColumns(star);
      where.set(i, new SubqueryExpression(sub, true));
      changed = true;
    }
    if (changed) {
      f.setCondition(ExpressionUtils.and(where));
    }
  }

  /** Whether the SELECT only filters the rows of its tables (no aggregates, DISTINCT, ORDER BY, LIMIT). */
  static boolean isPlain(Formula q) {
    return !isAggregate(q) && !q.isDistinct() && q.getOrderBy() == null && q.getLimit() < 0 && q.getOffset() < 0
        && !q.getOperands().isEmpty();
  }

  /** Whether x is qualified by a table name or alias that the subquery also uses. */
  private static boolean sharesAlias(Expression2 x, Formula q) {
    List<String> names = aliases(q);
    for (String s : ExpressionUtils.qualifiers(x)) {
      if (names.contains(s.toLowerCase())) {
        return true;
      }
    }
    return false;
  }

  static List<String> aliases(Formula q) {
    List<String> names = new ArrayList<String>();
    for (QualifiedName t : q.getOperands()) {
      for (QualifiedName n = t; n != null; n = n.hasJoin() ? n.getJoin().getTable() : null) {
        names.add(SelectStatement.alias(n).toLowerCase());
      }
    }
    return names;
  }
}
