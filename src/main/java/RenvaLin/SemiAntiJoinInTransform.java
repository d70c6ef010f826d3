package RenvaLin;

import java.util.ArrayList;
import java.util.List;

/**
 * Writes the semi-joins of WHERE as IN: EXISTS (SELECT ... FROM t WHERE t.y = o.x [AND w]) becomes
 * o.x IN (SELECT t.y FROM t [WHERE w]), where t.y names only the subquery's tables and o.x only
 * those around it (by their qualifiers), for a subquery of one plain SELECT. Only conditions joined
 * by AND at the top of WHERE change, where the two agree.
 */
final class SemiAntiJoinInTransform extends QueryTransform {
  public SemiAntiJoinInTransform(Context2 context, List<Exception> errors) {
    super(NormalizationOption.SemiAntiJoinIN, context, errors);
  }

  @Override
  protected void transform(Formula f) {
    List<Expression2> where = ExpressionUtils.conjuncts(f.getCondition());
    boolean changed = false;
    for (int i = 0; i < where.size(); i++) {
      Expression2 c = where.get(i);
      if (!(c instanceof SubqueryExpression) || !((SubqueryExpression) c).isExists()
          || !(((SubqueryExpression) c).getQuery() instanceof Formula)) {
        continue;
      }
      Formula q = (Formula) ((SubqueryExpression) c).getQuery();
      if (!SemiAntiJoinExistsTransform.isPlain(q)) {
        continue;
      }
      List<String> inner = SemiAntiJoinExistsTransform.aliases(q);
      List<Expression2> conditions = ExpressionUtils.conjuncts(q.getCondition());
      Expression2 key = null;
      Expression2 outer = null;
      for (Expression2 k : conditions) {
        if (!(k instanceof ComparisonExpr) || ((ComparisonExpr) k).getOperator() != CompareOperator.EQUAL) {
          continue;
        }
        ComparisonExpr eq = (ComparisonExpr) k;
        if (only(eq.getLeft(), inner, true) && only(eq.getRight(), inner, false)) {
          key = eq.getLeft();
          outer = eq.getRight();
        } else if (only(eq.getRight(), inner, true) && only(eq.getLeft(), inner, false)) {
          key = eq.getRight();
          outer = eq.getLeft();
        } else {
          continue;
        }
        conditions = new ArrayList<Expression2>(conditions);
        conditions.remove(k);
        break;
      }
      if (key == null) {
        continue;
      }
      Formula sub = (Formula) q.clone();
      sub.setCondition(ExpressionUtils.and(conditions));
      ColumnList<Column> one = new ColumnList<Column>();
      one.add(key instanceof Column ? (Column) key : new ExpressionColumn(key));
      sub.setColumns(one);
      where.set(i, new ComparisonExpr(outer, CompareOperator.IN, new SubqueryExpression(sub, false)));
      changed = true;
    }
    if (changed) {
      f.setCondition(ExpressionUtils.and(where));
    }
  }

  /** Whether the expression names columns, all qualified, of the tables given (inside) or of none of them. */
  private static boolean only(Expression2 e, List<String> tables, boolean inside) {
    List<String> q = ExpressionUtils.qualifiers(e);
    if (q.isEmpty() || q.contains("") || ExpressionUtils.hasSubquery(e)) {
      return false;
    }
    for (String t : q) {
      if (tables.contains(t) != inside) {
        return false;
      }
    }
    return true;
  }
}
