package RenvaLin;

/**
 * A sheet resolved by name: the reader reading it and the sheet (relationship) the name stood for.
 */
class ResolvedSheet {
  private final XlsxSheetReader reader;
  private final String sheet;

  public ResolvedSheet(XlsxSheetReader reader, String sheet) {
    this.reader = reader;
    this.sheet = sheet;
  }

  public XlsxSheetReader getReader() {
    return reader;
  }

  public String getSheet() {
    return sheet;
  }

  public void close() {
    reader.close();
  }
}
