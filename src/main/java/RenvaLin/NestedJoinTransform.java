package RenvaLin;

import java.util.List;

/**
 * Unnests the tables joined as trivial derived tables: JOIN (SELECT * FROM t) AS x ON ... becomes
 * JOIN t AS x ON ..., the rows and the names of their columns being the same.
 */
final class NestedJoinTransform extends QueryTransform {
  public NestedJoinTransform(Context2 context, List<Exception> errors) {
    super(NormalizationOption.NestedJoin, context, errors);
  }

  @Override
  protected void transform(Formula f) {
    for (QualifiedName t : f.getOperands()) {
      for (QualifiedName n = t; n.hasJoin(); n = n.getJoin().getTable()) {
        JoinSpec j = n.getJoin();
        QualifiedName inlined = TableExprWithQueryTransform.inline(j.getTable());
        if (inlined != j.getTable()) {
          JoinSpec r = new JoinSpec(j.getType(), inlined, j.getCondition());
          r.setJoinId(j.getJoinId());
          n.setJoin(r);
        }
      }
    }
  }
}
