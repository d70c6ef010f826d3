package RenvaLin;

import java.util.ArrayList;
import java.util.List;

/**
 * Moves the conditions of WHERE that compare the columns of two tables joined by an inner join
 * into the ON condition of that join. Only a FROM made of inner (and cross) joins is changed, where
 * ON filters the same rows as WHERE.
 */
final class CriteriaInJoinTransform extends QueryTransform {
  public CriteriaInJoinTransform(Context2 context, List<Exception> errors) {
    super(NormalizationOption.CriteriaInJoin, context, errors);
  }

  @Override
  protected void transform(Formula f) {
    if (f.getCondition() == null || f.getOperands().size() != 1) {
      return;
    }
    QualifiedName head = f.getOperands().get(0);
    for (QualifiedName n = head; n.hasJoin(); n = n.getJoin().getTable()) {
      if (n.getJoin().getType() != JoinKind.INNER) {
        return;
      }
    }
    List<Expression2> where = ExpressionUtils.conjuncts(f.getCondition());
    List<Expression2> kept = new ArrayList<Expression2>();
    List<String> before = new ArrayList<String>();
    before.add(SelectStatement.alias(head).toLowerCase());
    for (QualifiedName n = head; n.hasJoin(); n = n.getJoin().getTable()) {
      JoinSpec j = n.getJoin();
      String joined = SelectStatement.alias(j.getTable()).toLowerCase();
      List<Expression2> on = ExpressionUtils.conjuncts(j.getCondition());
      int size = on.size();
      for (Expression2 c : where) {
        if (kept.contains(c) || on.contains(c) || ExpressionUtils.hasSubquery(c)) {
          continue;
        }
        List<String> q = ExpressionUtils.qualifiers(c);
        if (q.contains(joined) && q.size() == 2 && before.containsAll(subtract(q, joined))) {
          on.add(c);
        }
      }
      if (on.size() > size) {
        JoinSpec r = new JoinSpec(j.getType(), j.getTable(), ExpressionUtils.and(on));
        r.setJoinId(j.getJoinId());
        n.setJoin(r);
        kept.addAll(on.subList(size, on.size()));
      }
      before.add(joined);
    }
    if (!kept.isEmpty()) {
      where.removeAll(kept);
      f.setCondition(ExpressionUtils.and(where));
    }
  }

  private static List<String> subtract(List<String> names, String name) {
    List<String> rest = new ArrayList<String>(names);
    rest.remove(name);
    return rest;
  }
}
