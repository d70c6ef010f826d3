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

  /**
   * The position of the column of the given name, or (name null) of the given label; -1
   * when there is none. Names and labels are matched ignoring case.
   */
  /** Whether the table has a column of the name (any case). */
  public boolean hasColumn(String name) {
    return indexOf(name, null) >= 0;
  }

  public int indexOf(String name, String label) {
    for (int i = 0; i < columns.size(); i++) {
      ColumnInfo c = columns.get(i);
      if (name != null ? StringUtil.equalsIgnoreCase(c.getName(), name) : StringUtil.equalsIgnoreCase(c.getLabel(), label)) {
        return i;
      }
    }
    return -1;
  }

  public ColumnInfo[] getColumns() {
    return columns.toArray(new ColumnInfo[0]);
  }
}
