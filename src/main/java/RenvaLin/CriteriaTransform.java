package RenvaLin;

import java.util.List;

/**
 * Normalizes the conditions of a statement through the chain of WHERE filters (QueryFilter): LIKE
 * with a pattern without wildcards becomes an equality (LikeOptimizer).
 */
final class CriteriaTransform extends AbstractSheetProcessor {
  public CriteriaTransform(Context2 context, List<Exception> errors) {
    super(NormalizationOption.Criteria, context, errors);
  }

  @Override
  protected boolean accepts(Node node) {
    return isValidTable(node);
  }

  @Override
  protected void handle(Node node) {
    new LikeOptimizer(null).apply(new ArgumentList(node));
  }
}
