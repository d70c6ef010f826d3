package RenvaLin;

import java.util.List;

/**
 * Replaces the FULL joins of a statement by the UNION of the LEFT and the RIGHT join
 * (FullJoinSplitter). Only where the union gives the rows the FULL join gives: every query of the
 * statement with a FULL join is a plain one (the FULL join of two tables, without aggregates, GROUP
 * BY, HAVING, DISTINCT, ORDER BY, LIMIT or OFFSET). The UNION drops duplicate rows, which a FULL join
 * keeps: rows that repeat (a select list without the key RowId) may be given once.
 */
final class FullOuterJoinTransform extends AbstractSheetProcessor {
  public FullOuterJoinTransform(Context2 context, List<Exception> errors) {
    super(NormalizationOption.FullOuterJoin, context, errors);
  }

  @Override
  protected boolean accepts(Node node) {
    if (!isValidTable(node)) {
      return false;
    }
    try {
      boolean any = false;
      for (Formula f : QueryTransform.queries(node)) {
        if (!hasFullJoin(f)) {
          continue;
        }
        any = true;
        QualifiedName head = f.getOperands().get(0);
        if (QueryTransform.isAggregate(f) || f.isDistinct() || f.getOrderBy() != null || f.getLimit() >= 0
            || f.getOffset() >= 0 || f.getOperands().size() != 1 || !head.hasJoin() || head.getJoin().getType() != JoinKind.FULL
            || head.getJoin().getTable().hasJoin()) {
          return false;
        }
      }
      return any;
    } catch (Exception e) {
      errors.add(e);
      return false;
    }
  }

  private static boolean hasFullJoin(Formula f) {
    for (QualifiedName t : f.getOperands()) {
      for (QualifiedName n = t; n.hasJoin(); n = n.getJoin().getTable()) {
        if (n.getJoin().getType() == JoinKind.FULL) {
          return true;
        }
      }
    }
    return false;
  }

  @Override
  protected void handle(Node node) {
    new FullJoinSplitter(null, errors).walk(node, target);
  }
}
