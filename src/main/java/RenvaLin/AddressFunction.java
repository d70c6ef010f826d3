/*
 * Builds a cell address string from row and column numbers, in either A1 style or R1C1 style, with
 * optional absolute or relative markers and an optional quoted sheet prefix. Each argument is
 * converted through SpreadsheetUtils in turn. Any failed conversion or out-of-range number returns
 * the VALUE error value instead of a string.
 */
package RenvaLin;

class AddressFunction extends ContextFreeFunction {

  @Override
  public boolean acceptsArgCount(int value) {
    return (value > 1);
  }

  @Override
  public Object evaluate(Object[] args, boolean is1904) {
    int row;
    int col;

    // This one-element array acts as an out parameter and is reused for every integer argument.
    int[] val = new int[1];
    if (!(SpreadsheetUtils.convertToInt(args[0], val, is1904))) {
      return ErrorValues.VALUE_ERROR;
    }
    if (val[0] < 0) return ErrorValues.VALUE_ERROR;
    row = val[0];
    if ((!(SpreadsheetUtils.convertToInt(args[1], val, is1904))) || (val[0] < 0)) {
      return ErrorValues.VALUE_ERROR;
    }
    col = val[0];
    // The absolute type defaults to 1, which keeps both parts absolute. A value of 2 makes only
    // the column relative, 3 makes only the row relative, and 4 makes both relative.
    int absType = 1;
    if (args.length > 2) {
      if (!(SpreadsheetUtils.convertToInt(args[2], val, is1904))) {
        return ErrorValues.VALUE_ERROR;
      }
      absType = val[0];
    }

    boolean isA1Mode = true;
    if (args.length > 3) {
      boolean[] boolResult = new boolean[1];
      if (!(SpreadsheetUtils.convertToBoolean(args[3], boolResult, is1904))) {
        return ErrorValues.VALUE_ERROR;
      }
      isA1Mode = boolResult[0];
    }
    String sheetName = null;
    if (args.length > 4) {
      sheetName = SpreadsheetUtils.toText(args[4]);
      // names that already contain a workbook reference are used as given
      if ((sheetName.indexOf("[") != -1) || (sheetName.indexOf("]") != -1)) {
      } else {
        // Single quotes are doubled and the whole name is wrapped in quotes, so Bob's becomes
        // 'Bob''s'.
        sheetName = "'" + sheetName.replaceAll("'", "''") + "'";
      }
    }
    boolean isColRelative = (absType == 4) || (absType == 2);
    boolean isRowRelative = (absType == 4) || (absType == 3);

    // A zero or negative value is accepted only for a relative part in R1C1 mode, where it is an
    // offset rather than a position.
    if ((row < 1) && ((isA1Mode) || (!(isRowRelative)))) {
      return ErrorValues.VALUE_ERROR;
    }
    if ((col < 1) && ((isA1Mode) || (!(isColRelative)))) {
      return ErrorValues.VALUE_ERROR;
    }

    String colText = "";
    String rowText = "";
    String address = "";
    if (isA1Mode) {
      // The column number is passed zero-based, so col 1 asks for the first column's letters.
      String colLetter = SpreadsheetUtils.indexToColumnLetters(col - 1);
      if (!(isColRelative)) colText = "$" + colLetter;
      else colText = colLetter;
      if (!(isRowRelative)) rowText = "$" + row;
      else rowText = row + "";
      address = colText + rowText;
    } else {
      // In R1C1 mode, row 2 and col 3 give R[2]C[3] with absType 4 and R2C3 with absType 1. A
      // relative zero offset gives a bare R or C.
      if (!(isColRelative)) colText = "C" + col;
      else if (col > 0) colText = "C[" + col + "]";
      else colText = "C";
      if (!(isRowRelative)) rowText = "R" + row;
      else if (row > 0) rowText = "R[" + row + "]";
      else rowText = "R";
      address = rowText + colText;
    }
    if (!(SpreadsheetUtils.isNullOrEmpty(sheetName))) {
      address = sheetName + "!" + address;
    }
    return address;
  }

  @Override
  public int getMaxArgs() {
    return 5;
  }

  @Override
  public int getMinArgs() {
    return 2;
  }

  @Override
  public String getName() {
    return "ADDRESS";
  }
}
