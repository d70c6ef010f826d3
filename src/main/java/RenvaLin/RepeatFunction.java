/*
 * REPT spreadsheet function: repeats the first argument's text the given number of times, and
 * returns VALUE_ERROR for a count that cannot be converted, a negative count, or a result longer
 * than 32767 characters.
 */
package RenvaLin;

class RepeatFunction extends ContextFreeFunction {
  
  @Override
  public String getName() { return "REPT"; }

  @Override
  public int getMinArgs() {
    return 2;
  }

  @Override
  public int getMaxArgs() {
    return 2;
  }

  @Override
  public Object evaluate(Object[] args, boolean caseInsensitive) {
    String text = SpreadsheetUtils.toText(args[0]);
    int[] counts = new int[] {0};
    if (!SpreadsheetUtils.convertToInt(args[1], counts, caseInsensitive))
      return ErrorValues.VALUE_ERROR;
    
    int count = counts[0];
    // The length check below multiplies in long so it cannot overflow int; for example, text ab
    // with count 20000 gives 40000 and is rejected.
    if (count < 0) return ErrorValues.VALUE_ERROR;
    // limit on the length of the repeated text
    if ((long) count * text.length() > 32767) return ErrorValues.VALUE_ERROR;
    
    StringBuffer result = new StringBuffer();
    for (int i = 0; i < count; i++) {
      result.append(text);
    }
    return result.toString();
  }
}
