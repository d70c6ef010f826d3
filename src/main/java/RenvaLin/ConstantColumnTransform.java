package RenvaLin;

import java.util.List;

/**
 * Folds the aggregates of a constant (MIN(5), MAX('x'), AVG(1), COUNT(DISTINCT 1)) into the constant
 * (TableQueryRewriter). Only where the query stays grouped, so that the rows do not change: it has
 * GROUP BY, or an aggregate that is not folded (COUNT, SUM, or one over a column).
 */
final class ConstantColumnTransform extends AbstractSheetProcessor {
  public ConstantColumnTransform(Context2 context, List<Exception> errors) {
    super(NormalizationOption.ConstantColumn, context, errors);
  }

  @Override
  protected boolean accepts(Node node) {
    if (!isValidTable(node)) {
      return false;
    }
    try {
      for (Formula f : QueryTransform.queries(node)) {
        if (f.getOperands().isEmpty() && (f.getCondition() != null || f.getGroupBy() != null || f.getOrderBy() != null)) {
          return false;
        }
        if (!f.getOperands().isEmpty() && !staysGrouped(f)) {
          return false;
        }
      }
      return true;
    } catch (Exception e) {
      errors.add(e);
      return false;
    }
  }

  /** Whether the query is still grouped once its aggregates of constants are folded. */
  private static boolean staysGrouped(Formula f) {
    if (f.getGroupBy() != null) {
      return true;
    }
    boolean folded = false;
    for (Column c : f.getColumns()) {
      if (c instanceof FunctionCall && AggregateFunction.isAggregate(c.getName())) {
        FunctionCall qc = (FunctionCall) c;
        String name = c.getName().toUpperCase();
        boolean constant = qc.getArguments().size() > 0 && ExpressionUtils.isLiteral(qc.getArguments().get(0));
        if (!constant || name.equals("SUM") || (name.startsWith("COUNT") && !qc.isDistinct())) {
          return true;
        }
        folded = true;
      } else if (c instanceof ExpressionPart && QueryTransform.hasAggregate((ExpressionPart) c)) {
        return true;
      }
    }
    return !folded;
  }

  @Override
  protected void handle(Node node) {
    new TableQueryRewriter(null, errors).walk(node, target);
  }
}
