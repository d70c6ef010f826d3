package RenvaLin;

import java.util.ArrayList;
import java.util.List;

/**
 * Orders the conditions an AND of WHERE joins so that those with a subquery come last: the
 * cheaper conditions are evaluated first and the subqueries only for the rows they keep.
 */
final class CriteriaWithSubQueryTransform extends QueryTransform {
  public CriteriaWithSubQueryTransform(Context2 context, List<Exception> errors) {
    super(NormalizationOption.CriteriaWithSubQuery, context, errors);
  }

  @Override
  protected void transform(Formula f) {
    List<Expression2> all = ExpressionUtils.conjuncts(f.getCondition());
    List<Expression2> plain = new ArrayList<Expression2>();
    List<Expression2> sub = new ArrayList<Expression2>();
    for (Expression2 c : all) {
      (ExpressionUtils.hasSubquery(c) ? sub : plain).add(c);
    }
    if (sub.isEmpty() || plain.isEmpty()) {
      return;
    }
    plain.addAll(sub);
    if (!plain.equals(all)) {
      f.setCondition(ExpressionUtils.and(plain));
    }
  }
}
