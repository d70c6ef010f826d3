/*
 * Implements the spreadsheet INDEX function on a range passed as the first argument: optional
 * 1-based row and column numbers select one cell, one row, one column or the whole range, which is
 * returned as a new RangeReference. Array-backed ranges are sliced by copying values; other ranges
 * get a sub-range on the same sheet that shares the original cache.
 */
package RenvaLin;

/**
 * Excel <code>INDEX</code> function.
 *
 *
 */
class IndexFunction extends ContextFreeFunction {

  @Override
  public boolean acceptsArgCount(int nArgs) {
    return nArgs > 0;
  }

  @Override
  public Object evaluate(Object[] args, boolean ignoreCase) {
    if (!(args[0] instanceof RangeReference)) {
      return ErrorValues.VALUE_ERROR;
    }

    RangeReference values = (RangeReference) args[0];
    int rows = values.getRowCount();
    int columns = values.getColumnCount();
    int[] rc = new int[] { 0 };
    int targetRow = -1, targetCol = -1;
    // An omitted or ZERO_VALUE row leaves targetRow at -1, meaning all rows; a number that
    // converts to 0 also becomes -1, while negatives fall below -1 and give REF_ERROR.
    if (args.length > 1 && args[1] != FormulaValue.ZERO_VALUE) {
      if (!SpreadsheetUtils.convertToInt(args[1], rc, ignoreCase)) {
        return ErrorValues.VALUE_ERROR;
      }

      targetRow = rc[0] - 1;
    }
    if (targetRow < -1 || targetRow >= rows) {
      return ErrorValues.REF_ERROR;
    }

    if (args.length > 2 && args[2] != FormulaValue.ZERO_VALUE) {
      if (!SpreadsheetUtils.convertToInt(args[2], rc, ignoreCase)) {
        return ErrorValues.VALUE_ERROR;
      }

      targetCol = rc[0] - 1;
    }

    if (targetCol < -1 || targetCol >= columns) {
      return ErrorValues.REF_ERROR;
    }

    // Is a rectangle (potentially a single-cell) being targeted?
    int rowStart = targetRow;
    int rowEnd = targetRow;
    // Here -1 expands to the full span, e.g. row 2 with no column in a 3x4 range gives rows 1..1
    // and columns 0..3.
    if (targetRow == -1) {
      rowStart = 0;
      rowEnd = rows - 1;
    }
    int colStart = targetCol;
    int colEnd = targetCol;
    if (targetCol == -1) {
      colStart = 0;
      colEnd = columns - 1;
    }

    // Can we use array data?
    if (values.hasArrayData()) {
      Object[] vals = values.getValues(false);
      Object[][] result = new Object[rowEnd - rowStart + 1][];
      int size = colEnd - colStart + 1;
      for (int i = 0; i < result.length; ++i) {
        result[i] = new Object[size];
        // Values are laid out row by row, so row r and column c sit at r*columns+c; for that 3x4
        // example the copy starts at 4 and takes 4 values.
        System.arraycopy(vals, (i + rowStart) * columns + colStart, result[i], 0, size);
      }

      return new RangeReference(result);
    }

    // No array data, so use the underlying range
    CellRange2 range = values.getRange();
    // The offsets so far are relative to the range, so they are shifted by its first row and
    // column to get sheet coordinates.
    rowStart = range.getFirstRow() + rowStart;
    rowEnd = range.getFirstRow() + rowEnd;
    colStart = range.getFirstColumn() + colStart;
    colEnd = range.getFirstColumn() + colEnd;
    CellRange2 newRange = new CellRange2(range.getSheet(), rowStart, colStart, rowEnd, colEnd);
    return new RangeReference(newRange, values.getCache());
  }

  @Override
  public boolean takesReference(int index) {
    return index == 0;
  }

  @Override
  public int getMaxArgs() {
    return 3;
  }

  @Override
  public int getMinArgs() {
    return 2;
  }

  @Override
  public String getName() {
    return "INDEX";
  }
}
