package RenvaLin;

import java.sql.Types;

/**
 * A cursor over the rows of a sheet read by an XlsxSheetReader: open starts reading the sheet, the
 * source hands the rows it reads to addRow, next moves to the next row (rowNumber counts the rows
 * moved over) and getRow gives its values. (RowCursor is the cursor of the workbook model.)
 */
abstract class RowCursor2 {
  protected final String sheetName;
  protected final QueryOptions options;
  protected final SheetRowSource source;
  protected int rowNumber = -1;

  protected RowCursor2(String sheetName, QueryOptions options, XlsxSheetReader reader) {
    this.sheetName = sheetName;
    this.options = options == null ? new QueryOptions() : options;
    this.source = new SheetRowSource(reader);
  }

  public abstract Object[] getRow() throws Exception;

  public abstract void open() throws Exception;

  public abstract boolean next() throws Exception;

  public abstract void close() throws Exception;

  /** Takes a row the source read. */
  public abstract void addRow(Object[] row);

  public SheetMetaData getMetaData() {
    return new SheetMetaData(options.headerRowCount, source.getWidth());
  }

  /** The columns of the sheet: its column letters, as wide as its widest row read so far. */
  public ColumnInfo[] getColumns() {
    ColumnInfo[] columns = new ColumnInfo[source.getWidth()];
    for (int i = 0; i < columns.length; i++) {
      columns[i] = new ColumnInfo(i, "", "", sheetName, ExcelValues.indexToColumnName(i), Types.VARCHAR, 0, 2000, 0, 0,
          false, false, false, true, true, false, false, null, null, null);
    }
    return columns;
  }
}
