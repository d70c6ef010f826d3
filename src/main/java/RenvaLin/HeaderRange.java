/*
 * Read-only cursor over the first row of a source cursor. The constructor copies the source bounds
 * and collapses them to that row, and every position change is mirrored onto the source so
 * delegated reads hit the same row and column. Field and rich-text reads return null unless
 * includeHeader is set, while value, type and row edits throw. toAddress and parseRowIndex convert
 * between zero-based indexes and either column letters or "R"-prefixed numbers.
 */
package RenvaLin;

public class HeaderRange extends RowCursor {

  private RowCursor source;
  private boolean includeHeader;
  private boolean useLetters;

  public HeaderRange(RowCursor source, boolean includeHeader, boolean useLetters) throws ProviderException {
    this.source = source;
    this.includeHeader = includeHeader;
    this.useLetters = useLetters;

    bounds = this.source.bounds.copy();
    // Setting lastRow equal to firstRow limits iteration to a single row.
    bounds.lastRow = bounds.firstRow;
  }

  @Override
  public boolean next() throws ProviderException {
    // The base cursor advances first, and its new row and column are then pushed to the source so
    // delegated reads see the same cell.
    boolean result = super.next();
    source.setRow(getRow());
    source.setCol(getCol());
    return result;
  }

  @Override
  public String getField(String name) throws ProviderException {
    String value = null;
    if (includeHeader) {
      value = source.getField(name);
    }
    return value;
  }

  @Override
  public String getRichText() throws ProviderException {
    String value = null;
    if (includeHeader) {
      value = source.getRichText();
    }
    return value;
  }

  @Override
  public void setRow(int row) throws ProviderException {
    super.setRow(row);
    source.setRow(row);
  }

  @Override
  public void setCol(int col) throws ProviderException {
    super.setCol(col);
    source.setCol(col);
  }

  @Override
  public String getCellType() throws ProviderException {
    return source.getCellType();
  }

  @Override
  public void setValue(String value) throws ProviderException {
    throw JapaneseMessages.createError("ExcelException", "The \"{0}\" method is not supported.",
        "HeaderRange.setCellValue");
  }

  @Override
  public void setType(String type) throws ProviderException {
    throw JapaneseMessages.createError("ExcelException", "The \"{0}\" method is not supported.",
        "HeaderRange.setCellType");
  }

  @Override
  public void onText(String text) throws ProviderException {
    source.onText(text);
  }

  @Override
  public void insertRows(int row, int count) throws ProviderException {
    throw JapaneseMessages.createError("ExcelException", "The \"{0}\" method is not supported.",
        "HeaderRange.insertRows");
  }

  @Override
  public void deleteRows(int row, int count) throws ProviderException {
    throw JapaneseMessages.createError("ExcelException", "The \"{0}\" method is not supported.",
        "HeaderRange.deleteRows");
  }

  @Override
  public boolean isEmpty() {
    // Reports non-empty regardless of what the source holds.
    return false;
  }

  public String toAddress(int index) throws ProviderException {
    if (useLetters) {
      return ExcelValues.indexToColumnName(index);
    } else {
      // The numbered form is one-based: index 0 gives "R1".
      return "R" + (index + 1);
    }
  }

  public int parseRowIndex(String reference) throws ProviderException {
    if (StringUtil.isBlank(reference)) {
      throw JapaneseMessages.createError("ExcelException", "Sheet is invalid: {0}", reference);
    }

    String name = StringUtil.trim(reference);
    if (useLetters) {
      // Only letters are accepted, so a mixed reference fails before any conversion.
      for (int i = 0; i < name.length(); i++) {
        if (!StringUtil.isLetter(name.charAt(i))) {
          throw JapaneseMessages.createError("ExcelException", "Sheet is invalid: {0}", reference);
        }
      }

      return ExcelValues.columnNameToIndex(name);
    } else {
      if (!name.startsWith("R")) {
        throw JapaneseMessages.createError("ExcelException", "Sheet is invalid: {0}", reference);
      }

      // A non-numeric tail after "R" falls back to -1 and is rejected. Otherwise the one-based
      // number is shifted down, so "R5" returns 4.
      int rowIndex = StringUtil.toInt(name.substring(1), -1);
      if (rowIndex == -1) {
        throw JapaneseMessages.createError("ExcelException", "Sheet is invalid: {0}", reference);
      }

      return rowIndex - 1;
    }
  }
}
