package RenvaLin;

/**
 * One row of values held in memory, read by position: the row the engine evaluates expressions on.
 */
class ArrayRow implements EvalRow {
  protected final ColumnInfo[] columns;
  protected Object[] values;

  public ArrayRow(ColumnInfo[] columns, Object[] values) {
    this.columns = columns;
    this.values = values;
  }

  public Object[] getValues() {
    return values;
  }

  public void setValues(Object[] values) {
    this.values = values;
  }

  @Override
  public boolean next() {
    return false;
  }

  @Override
  public Object getValue(int index) throws Exception {
    return values == null || index < 0 || index >= values.length ? null : values[index];
  }

  @Override
  public ColumnInfo[] getColumns() {
    return columns;
  }

  @Override
  public void close() {
  }
}
