package RenvaLin;

import java.util.List;

/**
 * A reader of the rows of a table the connection keeps (RowStore.openReader): next() moves to the
 * next row, getString(i) reads the value of the i-th column (0-based, findColumn gives it by name).
 */
public class TableReader2 {
  private final ColumnInfo[] columns;
  private final List<AttributeReader> rows;
  private int row = -1;

  public TableReader2(ColumnInfo[] columns, List<AttributeReader> rows) {
    this.columns = columns;
    this.rows = rows;
  }

  /** The position of the column by name (any case), or -1 when the table has none of that name. */
  public int findColumn(String name) {
    for (int i = 0; i < columns.length; i++) {
      if (StringUtil.equalsIgnoreCase(columns[i].getName(), name)) {
        return i;
      }
    }
    return -1;
  }

  public boolean next() {
    if (row + 1 >= rows.size()) {
      row = rows.size();
      return false;
    }
    row++;
    return true;
  }

  /** The value of the column in the current row as text; null when it has none or the column is not there. */
  public String getString(int column) {
    if (row < 0 || row >= rows.size() || column < 0 || column >= columns.length) {
      return null;
    }
    return rows.get(row).get(columns[column].getName());
  }
}
