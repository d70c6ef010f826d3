package RenvaLin;

/**
 * A cursor over the rows of a result: move with next(), read the current row
 * with getValue(column), 0-based. Cursors are forward-only unless they say
 * otherwise.
 */
public interface EvalRow {
  boolean next() throws Exception;

  Object getValue(int index) throws Exception;

  ColumnInfo[] getColumns() throws Exception;

  void close() throws Exception;

  default boolean previous() throws Exception {
    throw new ProviderException("EvalRow", "The cursor is forward-only.");
  }

  default boolean moveTo(int row) throws Exception {
    throw new ProviderException("EvalRow", "The cursor is forward-only.");
  }

  default boolean absolute(int index) throws Exception {
    return moveTo(index);
  }

  default boolean isAfterLast() throws Exception {
    return false;
  }

  /** The 0-based index of the current row, -1 before the first. */
  default int getRowIndex() throws Exception {
    return -1;
  }

  /** The number of rows, -1 when not known. */
  default int getRowCount() throws Exception {
    return -1;
  }

  /** The number of columns, 0 when the columns cannot be read. */
  default int getColumnCount() {
    try {
      ColumnInfo[] columns = getColumns();
      return columns == null ? 0 : columns.length;
    } catch (Exception e) {
      return 0;
    }
  }

  /** The value of the column as the Java type of the java.sql.Types type (Integer, String...); null stays null. */
  default Object getValue(int index, int sqlType) throws Exception {
    return new Converter().convert(getValue(index), sqlType, -1, null);
  }

  default Object getValueAt(int row, int column) throws Exception {
    if (!moveTo(row)) {
      return null;
    }
    return getValue(column);
  }

  /** The column the cursor is on when it reads one column at a time, else -1. */
  default int getColumnIndex() {
    return -1;
  }

  /** The number of rows a statement changed, -1 for a query. */
  default int getUpdateCount() throws Exception {
    return -1;
  }

  default void setHolder(ConnectionHolder holder) {
  }

  default void setSource(ResultSource source) {
  }

  default void setCallback(RowCallback callbacks) {
  }
}
