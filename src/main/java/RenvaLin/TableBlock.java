package RenvaLin;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of one table of a query as a query engine holds them: the table's name, its columns and
 * the rows read (each an array of values).
 */
class TableBlock {
  private final QualifiedName table;
  private final ColumnInfo[] columns;
  private final List<Object[]> rows = new ArrayList<Object[]>();

  public TableBlock(QualifiedName table, ColumnInfo[] columns) {
    this.table = table;
    this.columns = columns;
  }

  public QualifiedName getTable() {
    return table;
  }

  public ColumnInfo[] getColumns() {
    return columns;
  }

  public List<Object[]> getRows() {
    return rows;
  }

  public void addRow(Object[] values) {
    rows.add(values);
  }
}
