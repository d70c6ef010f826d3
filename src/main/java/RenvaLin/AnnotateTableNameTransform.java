package RenvaLin;

import java.util.List;

/**
 * Annotates the names of the tables of the source a statement reads with the catalog and schema
 * they are in when the statement leaves them out: those of the connection (TableNameRewriter).
 * Derived tables, DUAL and the system tables stay as they are.
 */
final class AnnotateTableNameTransform extends QueryTransform {
  public AnnotateTableNameTransform(Context2 context, List<Exception> errors) {
    super(NormalizationOption.AnnotateTableName, context, errors);
  }

  @Override
  protected void transform(Formula f) throws Exception {
    if (target == null || target.getConnection() == null) {
      return;
    }
    final TableNameRewriter names = new TableNameRewriter();
    names.setDefaultCatalog(target.getConnection().getCatalog());
    names.setDefaultSchema(target.getConnection().getSchema());
    names.clause = SqlClause.TABLE;
    ColumnList<QualifiedName> tables = f.getOperands();
    for (int i = 0; i < tables.size(); i++) {
      QualifiedName prev = null;
      for (QualifiedName n = tables.get(i); n != null; n = n.hasJoin() ? n.getJoin().getTable() : null) {
        if (!n.isVirtual()) {
          QualifiedName alone = n.rename(n.getCatalog(), n.getSchema(), n.getTable());
          alone.setJoin(null);
          QualifiedName r = names.visitTable(alone);
          if (!String.valueOf(r).equals(String.valueOf(n))) {
            r.setJoin(n.getJoin());
            if (prev == null) {
              tables.set(i, r);
            } else {
              JoinSpec j = new JoinSpec(prev.getJoin().getType(), r, prev.getJoin().getCondition());
              j.setJoinId(prev.getJoin().getJoinId());
              prev.setJoin(j);
            }
            n = r;
          }
        }
        prev = n;
      }
    }
    f.setOperands(tables);
  }
}
