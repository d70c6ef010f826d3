package RenvaLin;

/** The columns COM_FIELD_LIST gives for a table: the table's name and its columns that match the wildcard. */
final class FieldListResult {
  private final String table;
  private final ColumnInfo[] columns;

  public FieldListResult(String table, ColumnInfo[] columns) {
    this.table = table;
    this.columns = columns;
  }

  public String getTable() {
    return table;
  }

  public ColumnInfo[] getColumns() {
    return columns;
  }
}
