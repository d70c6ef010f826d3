package RenvaLin;

import java.util.Vector;

/**
 * The columns of one table of a statement, by position and by name.
 */
public class TableInfo2 {
  private final Vector<ColumnInfo> columns = new Vector<ColumnInfo>();

  public TableInfo2() {
  }

  public TableInfo2(ColumnInfo[] columns) {
    if (columns != null) {
      for (ColumnInfo column : columns) {
        add(column);
      }
    }
  }

  public void add(ColumnInfo column) {
    columns.add(column);
  }

  public int getColumnCount() {
    return columns.size();
  }

  public ColumnInfo getColumn(int index) {
    return columns.get(index);
  }

  /** The column of the given name, ignoring case, or null. */
  public ColumnInfo getColumn(String name) {
    for (ColumnInfo column : columns) {
      if (StringUtil.equalsIgnoreCase(column.getName(), name)) {
        return column;
      }
    }
    return null;
  }

  public ColumnInfo[] getColumns() {
    return columns.toArray(new ColumnInfo[0]);
  }
}
