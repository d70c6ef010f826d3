/*
 * Spreadsheet REPLACE taking exactly four arguments: text, 1-based start, count and new text. An
 * error value in the old or new text is passed through unchanged. A start or count that cannot be
 * converted, a start below 1 or a negative count gives VALUE_ERROR.
 */
package RenvaLin;

class ReplaceFunction extends ContextFreeFunction {
  @Override
  public Object evaluate(Object[] args, boolean ignoreType) {
    if (args[0] instanceof ErrorValues) {
      return args[0];
    }
    if (args[3] instanceof ErrorValues) {
      return args[3];
    }
    String oldText = SpreadsheetUtils.toText(args[0]);
    String newText = SpreadsheetUtils.toText(args[3]);
    // The single-element array receives each converted integer and is reused for both start and
    // count.
    int[] indexHolder = { 0 };
    if (!SpreadsheetUtils.convertToInt(args[1], indexHolder, ignoreType)) {
      return ErrorValues.VALUE_ERROR;
    }
    // Start position is 1-based
    int index = indexHolder[0] - 1;
    if (!SpreadsheetUtils.convertToInt(args[2], indexHolder, ignoreType)) {
      return ErrorValues.VALUE_ERROR;
    }
    int length = indexHolder[0];
    if (index < 0 || length < 0) {
      return ErrorValues.VALUE_ERROR;
    }
    // Positions are clamped to the text: abcdef with start 3, count 2 and new text X gives abXef,
    // and a start past the end simply appends.
    int minEnd = Math.min(index, oldText.length());
    StringBuffer result = new StringBuffer();
    result.append(oldText.substring(0, minEnd));
    result.append(newText);
    result.append(oldText.substring(Math.min(minEnd + length, oldText.length())));
    return result.toString();
  }

  
  @Override
  public int getMaxArgs() {
    return 4;
  }

  
  @Override
  public int getMinArgs() {
    return 4;
  }

  
  @Override
  public String getName() {
    return "REPLACE";
  }
}
