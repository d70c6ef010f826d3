package RenvaLin;

import java.util.List;

/**
 * Turns a RIGHT JOIN of two tables into the LEFT JOIN of them the other way round (b LEFT JOIN a
 * for a RIGHT JOIN b), with the same condition. Only where the order of the tables does not show:
 * the select list names its columns (no *).
 */
final class RightJoinTransform extends QueryTransform {
  public RightJoinTransform(Context2 context, List<Exception> errors) {
    super(NormalizationOption.RightJoin, context, errors);
  }

  @Override
  protected void transform(Formula f) {
    ColumnList<QualifiedName> tables = f.getOperands();
    if (tables.size() != 1 || hasStar(f)) {
      return;
    }
    QualifiedName a = tables.get(0);
    if (!a.hasJoin() || a.getJoin().getType() != JoinKind.RIGHT || a.getJoin().getTable().hasJoin()) {
      return;
    }
    JoinSpec j = a.getJoin();
    QualifiedName b = j.getTable();
    QualifiedName left = copy(b);
    QualifiedName right = copy(a);
    JoinSpec swapped = new JoinSpec(JoinKind.LEFT, right, j.getCondition());
    swapped.setJoinId(j.getJoinId());
    left.setJoin(swapped);
    tables.set(0, left);
    f.setOperands(tables);
  }

  private static QualifiedName copy(QualifiedName t) {
    QualifiedName c = new QualifiedName(t.getCatalog(), t.getSchema(), t.getTable(), t.getAlias());
    c.setQuery(t.getQuery());
    return c;
  }
}
