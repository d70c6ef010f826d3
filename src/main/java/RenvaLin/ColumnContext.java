package RenvaLin;

/** The table a column of a statement belongs to, with the columns the source knows for it. */
class ColumnContext {
  private final QualifiedName table;
  private final ColumnInfo[] columns;

  public ColumnContext(QualifiedName table, ColumnInfo[] columns) {
    this.table = table;
    this.columns = columns == null ? new ColumnInfo[0] : columns;
  }

  public QualifiedName getTable() {
    return table;
  }

  public ColumnInfo[] getColumns() {
    return columns;
  }

  /** The column of the table of the name given (in any case), or null. */
  public ColumnInfo findColumn(String name) {
    for (ColumnInfo c : columns) {
      if (c.getName().equalsIgnoreCase(name)) {
        return c;
      }
    }
    return null;
  }
}
