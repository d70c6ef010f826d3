package RenvaLin;

import java.util.ArrayList;
import java.util.List;

/**
 * Empties GROUP BY of what groups nothing: GROUP BY () becomes the one group of all rows (ClauseFilter),
 * and the literal values of GROUP BY (GROUP BY a, 'x') are removed when other expressions remain,
 * the groups being the same.
 */
final class EmptyGroupByTransform extends QueryTransform {
  public EmptyGroupByTransform(Context2 context, List<Exception> errors) {
    super(NormalizationOption.EmptyGroupBy, context, errors);
  }

  @Override
  protected void handle(Node node) {
    new ClauseFilter(null, errors).walk(node, target);
    super.handle(node);
  }

  @Override
  protected void transform(Formula f) {
    ColumnList<Expression2> groupBy = f.getGroupBy();
    if (groupBy == null) {
      return;
    }
    List<Expression2> constants = new ArrayList<Expression2>();
    for (Expression2 g : groupBy) {
      if (ExpressionUtils.isLiteral(g) || g instanceof ListExpression) {
        constants.add(g);
      }
    }
    if (!constants.isEmpty() && constants.size() < groupBy.size()) {
      groupBy.removeAll(constants);
    }
  }
}
