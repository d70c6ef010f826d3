/*
 * Spreadsheet MAX over 1 to 255 arguments, flattening range references into their values. Returns
 * the first error value met, skips anything convertToDouble rejects, and yields 0 when no value
 * converts.
 */
package RenvaLin;

class MaxFunction extends ContextFreeFunction {
  @Override
  public int getMaxArgs() {
    return 255;
  }

  @Override
  public int getMinArgs() {
    return 1;
  }

  @Override
  public Object evaluate(Object[] args, boolean is1904) {
    Object result;
    double win = 0;
    boolean first = true;
    // One-element out parameter that convertToDouble fills with the converted number.
    double[] dd = { 0 };
    for (int i = 0; i < args.length; i++) {
      if (args[i] instanceof RangeReference) {
        Object[] values = ((RangeReference) args[i]).getValues(true);
        for (int j = 0; j < values.length; j++) {
          result = values[j];
          if (result instanceof ErrorValues)
            return result;
          if (SpreadsheetUtils.convertToDouble(result, dd, is1904)) {
            // first lets the first converted value win even when negative: -5 and -2 give -2, not
            // the starting 0.
            if (first || dd[0] > win) {
              first = false;
              win = dd[0];
            }
          }
        }
      } else if (args[i] instanceof ErrorValues)
        return args[i];
      else {
        if (SpreadsheetUtils.convertToDouble(args[i], dd, is1904)) {
          if (first || dd[0] > win) {
            first = false;
            win = dd[0];
          }
        }
      }
    }
    return new Double(win);
  }

  @Override
  public String getName() {
    return "MAX";
  }
}
