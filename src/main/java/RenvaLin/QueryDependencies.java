package RenvaLin;

import java.util.ArrayList;
import java.util.List;

/**
 * The columns of the source a query's select list reads (the column references among its items and
 * their arguments), as the provider describes them: their types, sizes and keys, in the order the
 * items read them.
 */
class QueryDependencies {
  private final List<ColumnInfo> columns = new ArrayList<ColumnInfo>();

  public QueryDependencies(ConnectionBase provider, Formula query) throws Exception {
    List<QualifiedName> tables = TableNameCollector.collect(query.getOperands());
    List<ColumnInfo[]> tableColumns = new ArrayList<ColumnInfo[]>();
    for (QualifiedName t : tables) {
      ColumnInfo[] cols = provider.listColumns(t.getCatalog(), t.getSchema(), t.getTable());
      tableColumns.add(cols == null ? new ColumnInfo[0] : cols);
    }
    List<ExpressionPart> parts = new ArrayList<ExpressionPart>();
    for (Column c : query.getColumns()) {
      if (c instanceof ExpressionPart) {
        parts.add((ExpressionPart) c);
      }
    }
    for (ExpressionPart p : parts) {
      collect(p, tables, tableColumns);
    }
  }

  private void collect(ExpressionPart part, List<QualifiedName> tables, List<ColumnInfo[]> tableColumns) {
    if (part instanceof ColumnDef) {
      ColumnDef ref = (ColumnDef) part;
      for (int i = 0; i < tables.size(); i++) {
        QualifiedName t = tables.get(i);
        QualifiedName q = ref.getTable();
        if (q != null && !q.getTable().equalsIgnoreCase(t.getTable()) && !q.getTable().equalsIgnoreCase(t.getAlias())) {
          continue;
        }
        for (ColumnInfo c : tableColumns.get(i)) {
          if (c.getName().equalsIgnoreCase(ref.getColumnName()) && !columns.contains(c)) {
            columns.add(c);
            return;
          }
        }
      }
      return;
    }
    for (Expression2 child : part.getChildren()) {
      if (child != null && !(child instanceof SubqueryExpression)) {
        collect(child, tables, tableColumns);
      }
    }
  }

  /** The columns read, each once. */
  public List<ColumnInfo> getColumns() {
    return columns;
  }
}
