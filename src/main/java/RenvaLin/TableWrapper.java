package RenvaLin;

/** The columns of a table definition as the factories of the columns of the rows a query gives. */
final class TableWrapper {
  private TableWrapper() {
  }

  public static ColumnFactory[] wrap(ColumnInfo[] columns) {
    ColumnInfo[] source = columns == null ? new ColumnInfo[0] : columns;
    ColumnFactory[] wrapped = new ColumnFactory[source.length];
    for (int i = 0; i < source.length; i++) {
      ColumnInfo c = source[i];
      wrapped[i] = ColumnFactory.from(i, c.getBaseTableName(), c.getTableName(), c.getBaseColumnName(), c.getName(), c);
    }
    return wrapped;
  }
}
