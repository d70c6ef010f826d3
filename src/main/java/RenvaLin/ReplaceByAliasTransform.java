package RenvaLin;

import java.util.List;

/**
 * Replaces the expressions of GROUP BY or ORDER BY (by the kind) that repeat an aggregate of the
 * select list by the name that item is selected under (SortGroupRewriter): ORDER BY SUM(qty) for
 * SELECT SUM(qty) AS total orders by total.
 */
final class ReplaceByAliasTransform extends AbstractSheetProcessor {
  public ReplaceByAliasTransform(Context2 context, List<Exception> errors, NormalizationOption kind) {
    super(kind, context, errors);
  }

  @Override
  protected boolean accepts(Node node) {
    return isValidTable(node);
  }

  @Override
  protected void handle(Node node) {
    SqlClause clause = context == NormalizationOption.ReplaceByAliasInGroupBy ? SqlClause.GROUPBY : SqlClause.ORDERBY;
    new SortGroupRewriter(null, errors, clause).walk(node, target);
  }
}
