package RenvaLin;

/**
 * A result a session sends: its columns and the rows of the engine's cursor, written as text rows
 * (COM_QUERY) or binary rows (COM_STMT_EXECUTE). The rows stream (are read as they are sent) when the
 * cursor does not know how many there are.
 */
final class RowSet {
  private final String name;
  private final ColumnInfo[] columns;
  private final EvalRow rows;
  private boolean binary;

  public RowSet(String name, ColumnInfo[] columns, EvalRow rows) {
    this.name = name;
    this.columns = columns == null ? new ColumnInfo[0] : columns;
    this.rows = rows;
  }

  public void setBinary(boolean binary) {
    this.binary = binary;
  }

  public boolean isBinary() {
    return binary;
  }

  public int getColumnCount() {
    return columns.length;
  }

  public ColumnInfo getColumn(int index) {
    return columns[index];
  }

  /** The table of the columns when they come from one table, else the result's name. */
  public String getTableName() {
    if (columns.length > 0 && !isMultiTable() && !StringUtil.isEmpty(columns[0].getTableName())) {
      return columns[0].getTableName();
    }
    return name;
  }

  /** Whether the columns come from more than one table. */
  public boolean isMultiTable() {
    for (ColumnInfo c : columns) {
      if (!StringUtil.equalsIgnoreCase(String.valueOf(c.getTableName()), String.valueOf(columns[0].getTableName()))) {
        return true;
      }
    }
    return false;
  }

  /** The cursor the rows are read from, which describes them. */
  public EvalRow getMetadata() {
    return rows;
  }

  public boolean isStreaming() {
    try {
      return rows.getRowCount() < 0;
    } catch (Exception e) {
      return true;
    }
  }

  public boolean next() throws Exception {
    return rows.next();
  }

  public boolean moveTo(int index) throws Exception {
    return rows.moveTo(index);
  }

  public int getRowCount() {
    try {
      return Math.max(0, rows.getRowCount());
    } catch (Exception e) {
      return 0;
    }
  }

  /** The value of the column in the current row, as the Java type of its SQL type. */
  public Object getValue(int index) throws Exception {
    return rows.getValue(index, columns[index].getType());
  }

  public void close() {
    try {
      rows.close();
    } catch (Exception e) {
      // the rows are released with the statement
    }
  }
}
