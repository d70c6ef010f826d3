package RenvaLin;

import java.util.List;

/**
 * Drops the dummy table of a query that reads nothing but it (SELECT 1 FROM DUAL): the query
 * without FROM gives the same one row.
 */
final class DummyTableTransform extends AbstractSheetProcessor {
  public DummyTableTransform(List<Exception> errors) {
    super(NormalizationOption.DummyTable, null, errors);
  }

  @Override
  protected boolean accepts(Node node) {
    return node instanceof AbstractBlockState;
  }

  @Override
  protected void handle(Node node) {
    try {
      for (Formula f : QueryTransform.queries(node)) {
        QualifiedName t = QueryTransform.singleTable(f);
        if (t != null && "DUAL".equalsIgnoreCase(t.getTable()) && StringUtil.isEmpty(t.getSchema())
            && StringUtil.isEmpty(t.getCatalog()) && t.getQuery() == null && !t.hasAlias()) {
          f.setOperands(null);
        }
      }
    } catch (Exception e) {
      errors.add(e);
    }
  }
}
