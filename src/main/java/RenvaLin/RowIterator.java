package RenvaLin;

/**
 * Iterates over the rows of a range of a sheet: reset moves before the first row, advance to the
 * next (false after the last), getValues gives the values of the current row.
 */
abstract class RowIterator {
  protected final String name;
  protected final QueryOptions options;
  protected final XlsxSheetReader file;

  protected RowIterator(String name, QueryOptions options, XlsxSheetReader file) {
    this.name = name;
    this.options = options == null ? new QueryOptions() : options;
    this.file = file;
  }

  public abstract Object[] getValues() throws Exception;

  public abstract void setValues(Object[] values);

  public abstract SheetMetaData getMetaData();

  public abstract ColumnInfo[] getColumns();

  public abstract void reset() throws Exception;

  public abstract boolean advance() throws Exception;

  public abstract void close() throws Exception;
}
