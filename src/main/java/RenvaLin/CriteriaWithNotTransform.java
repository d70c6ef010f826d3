package RenvaLin;

import java.util.List;

/** Pushes the NOTs of the conditions of a statement down to single predicates (NegationRewriter). */
final class CriteriaWithNotTransform extends AbstractSheetProcessor {
  public CriteriaWithNotTransform(Context2 context, List<Exception> errors) {
    super(NormalizationOption.CriteriaWithNot, context, errors);
  }

  @Override
  protected boolean accepts(Node node) {
    return isValidTable(node);
  }

  @Override
  protected void handle(Node node) {
    try {
      new NegationRewriter().apply(new ArgumentList(node));
    } catch (Exception e) {
      errors.add(e);
    }
  }
}
