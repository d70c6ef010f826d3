package RenvaLin;

import java.util.List;

/**
 * Replaces a table expression given by a trivial query, (SELECT * FROM t) AS x, by the table it
 * reads, t AS x: the rows and the names of their columns are the same. The joins that hang on it
 * are kept.
 */
final class TableExprWithQueryTransform extends QueryTransform {
  public TableExprWithQueryTransform(NormalizationOption kind, Context2 context, List<Exception> errors) {
    super(kind, context, errors);
  }

  @Override
  protected void transform(Formula f) {
    ColumnList<QualifiedName> tables = f.getOperands();
    for (int i = 0; i < tables.size(); i++) {
      tables.set(i, inline(tables.get(i)));
    }
    f.setOperands(tables);
  }

  /** The table a derived table (SELECT * FROM t) AS x reads, as t AS x; else the name given. */
  static QualifiedName inline(QualifiedName t) {
    if (!(t.getQuery() instanceof Formula) || !t.hasAlias()) {
      return t;
    }
    Formula q = (Formula) t.getQuery();
    QualifiedName inner = singleTable(q);
    if (inner == null || inner.getQuery() != null || !q.isSelectAll() || q.isDistinct() || q.getCondition() != null
        || q.getGroupBy() != null || q.getHaving() != null || q.getOrderBy() != null || q.getLimit() >= 0
        || q.getOffset() >= 0 || inner.isVirtual()) {
      return t;
    }
    QualifiedName r = new QualifiedName(inner.getCatalog(), inner.getSchema(), inner.getTable(), t.getAlias());
    r.setJoin(t.getJoin());
    return r;
  }
}
