package RenvaLin;

/** The rows of a change capture, with all the columns of the captured table (those asked for may be fewer). */
public class CaptureResult implements EvalRow {
  private final EvalRow rows;
  private final ColumnInfo[] tableColumns;

  public CaptureResult(EvalRow rows, ColumnInfo[] tableColumns) {
    this.rows = rows;
    this.tableColumns = tableColumns;
  }

  /** The columns of the captured table. */
  public ColumnInfo[] getTableColumns() {
    return tableColumns;
  }

  @Override
  public boolean next() throws Exception {
    return rows != null && rows.next();
  }

  @Override
  public Object getValue(int index) throws Exception {
    return rows.getValue(index);
  }

  @Override
  public ColumnInfo[] getColumns() throws Exception {
    return rows == null ? new ColumnInfo[0] : rows.getColumns();
  }

  @Override
  public void close() throws Exception {
    if (rows != null) {
      rows.close();
    }
  }
}
