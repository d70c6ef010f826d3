package RenvaLin;

/**
 * What a cursor knows of the sheet it reads: the number of header rows and the width of its widest
 * row read so far.
 */
class SheetMetaData {
  public int headerRowCount;
  public int columnCount;

  public SheetMetaData(int headerRowCount, int columnCount) {
    this.headerRowCount = headerRowCount;
    this.columnCount = columnCount;
  }
}
