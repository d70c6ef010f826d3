package RenvaLin;

/**
 * How a workbook document is opened and its cells read: from a file or a stream, the header row
 * (-1 for none: the sheet is read unbounded), whether NULL reads as empty text and empty text as
 * NULL, and the log errors are written to (null for none).
 */
class SheetOptions {
  public String filePath;
  public boolean fromStream;
  public Object stream;
  public int headerRow = 1;
  public boolean nullAsEmpty;
  public boolean emptyAsNull;
  public String loggerName;
}
