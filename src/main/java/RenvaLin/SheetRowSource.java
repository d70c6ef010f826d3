package RenvaLin;

/**
 * Feeds the rows of a sheet read by an XlsxSheetReader to a cursor, one at a time: read selects the
 * sheet, each fetchNext reads the next row and hands its values (column A first) to the cursor.
 */
class SheetRowSource implements RowCallback {
  private final XlsxSheetReader reader;
  private RowCursor2 cursor;
  private int width;

  public SheetRowSource(XlsxSheetReader reader) {
    this.reader = reader;
  }

  public void read(String sheetName, RowCursor2 cursor) throws Exception {
    this.cursor = cursor;
    reader.readSheet(sheetName, this);
  }

  /** Reads the next row of the sheet; false at its end. */
  public boolean fetchNext() throws Exception {
    return reader.hasNext();
  }

  public void close() {
    reader.close();
  }

  /** The width of the widest row read so far. */
  public int getWidth() {
    return width;
  }

  @Override
  public void onRow(Object[] row) {
    Object[] values = new Object[Math.max(0, row.length - 1)];
    System.arraycopy(row, 1, values, 0, values.length);
    width = Math.max(width, values.length);
    if (cursor != null) {
      cursor.addRow(values);
    }
  }

  @Override
  public void setArrayMode(boolean arrayMode) {
  }

  @Override
  public void setColumnType(int column, int type) {
  }

  @Override
  public void setDimension(int firstRow, int lastColumn, int lastRow, int firstColumn) {
    width = Math.max(width, lastColumn);
  }
}
