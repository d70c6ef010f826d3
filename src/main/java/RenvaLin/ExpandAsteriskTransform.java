package RenvaLin;

import java.util.List;

/**
 * Expands * in the select list of a query of one table into the table's columns, as the engine
 * gives them (the columns the source does not hide), when the source knows them.
 */
final class ExpandAsteriskTransform extends QueryTransform {
  public ExpandAsteriskTransform(Context2 context, List<Exception> errors) {
    super(NormalizationOption.ExpandAsterisk, context, errors);
  }

  @Override
  protected void transform(Formula f) throws Exception {
    QualifiedName t = singleTable(f);
    if (t == null || t.isVirtual() || !f.isSelectAll() || target == null) {
      return;
    }
    ColumnList<Column> columns = new ColumnList<Column>();
    for (ColumnInfo info : target.getTableColumns(t.getCatalog(), t.getSchema(), t.getTable())) {
      if (!info.isHidden()) {
        columns.add(new ColumnDef(new QualifiedName(SelectStatement.alias(t)), info.getName()));
      }
    }
    if (!columns.isEmpty()) {
      f.setColumns(columns);
    }
  }
}
