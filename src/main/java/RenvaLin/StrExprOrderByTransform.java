package RenvaLin;

import java.util.ArrayList;
import java.util.List;

/**
 * Removes from ORDER BY the items that are text literals (ORDER BY 'x'): they give every row the
 * same key and so do not order. Positions (ORDER BY 2) are numbers and stay.
 */
final class StrExprOrderByTransform extends AbstractSheetProcessor {
  public StrExprOrderByTransform(Context2 context, List<Exception> errors) {
    super(NormalizationOption.StrExprOrderBy, context, errors);
  }

  @Override
  protected boolean accepts(Node node) {
    return isValidTable(node);
  }

  @Override
  protected void handle(Node node) {
    try {
      List<AbstractBlockState> queries = new ArrayList<AbstractBlockState>(QueryTransform.queries(node));
      if (node instanceof SetOperation) {
        queries.add((AbstractBlockState) node);
      }
      for (AbstractBlockState q : queries) {
        java.util.List<?> order = q.getOrderBy();
        if (order == null) {
          continue;
        }
        List<Object> kept = new ArrayList<Object>();
        for (Object item : order) {
          Expression2 e = item instanceof OrderItem ? ((OrderItem) item).getExpression() : null;
          if (!(ExpressionUtils.isLiteral(e) && e.getValue().getValue() instanceof String)) {
            kept.add(item);
          }
        }
        if (kept.size() < order.size()) {
          q.setOrderBy(kept.isEmpty() ? null : new ColumnList<Object>(kept));
        }
      }
    } catch (Exception e) {
      errors.add(e);
    }
  }
}
