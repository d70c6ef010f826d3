package RenvaLin;

import java.util.List;

/**
 * The rows of a result held in memory: each row an array of values by column position, or a record
 * whose attribute of a column's name is its value (an operation's output, a system table). The
 * cursor moves both ways. The source is what produced the rows (the connection or the statement),
 * or null.
 */
class DefaultOutcome implements EvalRow {
  private final Object source;
  private final List<?> rows;
  private final ColumnInfo[] columns;
  private int index = -1;
  private int updateCount = -1;

  public DefaultOutcome(Object source, List<?> rows, ColumnInfo[] columns) {
    this.source = source;
    this.rows = rows == null ? new java.util.ArrayList<Object>() : rows;
    this.columns = columns == null ? new ColumnInfo[0] : columns;
  }

  public Object getSource() {
    return source;
  }

  /** The rows, as given. */
  public List<?> getRows() {
    return rows;
  }

  /** The number of rows a statement changed (-1 for a query). */
  public DefaultOutcome setUpdateCount(int updateCount) {
    this.updateCount = updateCount;
    return this;
  }

  @Override
  public int getUpdateCount() {
    return updateCount;
  }

  @Override
  public boolean next() {
    if (index < rows.size()) {
      index++;
    }
    return index < rows.size();
  }

  @Override
  public boolean previous() {
    if (index >= 0) {
      index--;
    }
    return index >= 0;
  }

  @Override
  public boolean moveTo(int row) {
    if (row < -1) {
      row = -1;
    }
    index = Math.min(row, rows.size());
    return index >= 0 && index < rows.size();
  }

  @Override
  public boolean isAfterLast() {
    return index >= rows.size();
  }

  @Override
  public int getRowIndex() {
    return index;
  }

  @Override
  public int getRowCount() {
    return rows.size();
  }

  /** The values of the current row by column position. */
  public Object[] getCurrent() throws Exception {
    Object[] values = new Object[columns.length];
    for (int i = 0; i < values.length; i++) {
      values[i] = getValue(i);
    }
    return values;
  }

  @Override
  public Object getValue(int column) throws Exception {
    if (index < 0 || index >= rows.size()) {
      throw new ProviderException("DefaultOutcome", Messages.format("You must iterate through the result set and check for the next row before reading from it."));
    }
    Object row = rows.get(index);
    if (row instanceof Object[]) {
      Object[] values = (Object[]) row;
      return column < values.length ? values[column] : null;
    }
    if (row instanceof AttributeReader) {
      return ((AttributeReader) row).get(columns[column].getName());
    }
    if (row instanceof List) {
      List<?> values = (List<?>) row;
      return column < values.size() ? values.get(column) : null;
    }
    return column == 0 ? row : null;
  }

  @Override
  public ColumnInfo[] getColumns() {
    return columns;
  }

  @Override
  public void close() {
    index = rows.size();
  }
}
