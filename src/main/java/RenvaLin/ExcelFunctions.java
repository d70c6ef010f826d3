package RenvaLin;

/**
 * The SQL functions the Excel provider adds to statements: RTF(column) returns
 * a cell's text with its rich-text formatting (the SELECT operation reads it
 * from the sheet; FormatRegistry describes its result).
 */
class ExcelFunctions {
  private static final String[] NAMES = { "RTF" };

  public String[] getNames() {
    return NAMES.clone();
  }

  public boolean contains(String name) {
    return StringUtil.contains(NAMES, name, true);
  }
}
