/*
 * Spreadsheet PRODUCT over 1 to 255 arguments, flattening range references. Any value
 * convertToDouble rejects, whether inside a range or given directly, yields VALUE_ERROR, and an
 * error value met on the way is returned as is.
 */
package RenvaLin;

//
// class: ProductFunction
// purpose: Returns the product of its parameters.

class ProductFunction extends ContextFreeFunction {
  /**
   * Admits any positive count; getMaxArgs caps it at 255 separately.
   */
  @Override
  public boolean acceptsArgCount(int count) {
    return count > 0; // at least one arg.
  }

  @Override
  public Object evaluate(Object[] args, boolean is1904) {
    Object result;
    // Starts at 1 so the first factor sets the product: 2, 3 and 4 give 1*2*3*4 = 24.
    double product = 1;
    double[] dd = { 0 };
    int count = 0;
    for (int i = 0; i < args.length; i++) {
      if (args[i] instanceof RangeReference) {
        Object[] values = ((RangeReference) args[i]).getValues(true);
        for (int j = 0; j < values.length; j++) {
          result = values[j];
          if (result instanceof ErrorValues)
            return result;
          if (SpreadsheetUtils.convertToDouble(result, dd, is1904))
            product *= dd[0];
          else
            return ErrorValues.VALUE_ERROR;
          count += 1;
        }
      } else if (args[i] instanceof ErrorValues)
        return args[i];
      else {
        if (SpreadsheetUtils.convertToDouble(args[i], dd, is1904))
          product *= dd[0];
        else
          return ErrorValues.VALUE_ERROR;
        count += 1;
      }
    }
    // count is 0 only when every argument is a range with no values; the result is then 0 instead
    // of the untouched 1.
    return SpreadsheetUtils.numberOrError(count > 0 ? product : 0);
  }

  @Override
  public int getMaxArgs() {
    return 255;
  }

  @Override
  public int getMinArgs() {
    return 1;
  }

  @Override
  public String getName() {
    return "PRODUCT";
  }
}
