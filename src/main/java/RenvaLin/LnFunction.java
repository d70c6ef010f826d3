/*
 * Spreadsheet LN function: the natural logarithm of exactly one argument.
 */
package RenvaLin;

class LnFunction
  extends ContextFreeFunction
{
  @Override
  public Object evaluate(Object[] args, boolean is1904)
  {
    double[] val = { 0.0D };
    // Conversion writes into the one-element array and reports failure as VALUE_ERROR; Math.log
    // gives NaN below zero, which then passes through numberOrError.
    if (!SpreadsheetUtils.convertToDouble(args[0], val, is1904)) {
      return ErrorValues.VALUE_ERROR;
    }
    return SpreadsheetUtils.numberOrError(Math.log(val[0]));
  }
  
  @Override
  public String getName()
  {
    return "LN";
  }
  
  @Override
  public int getMinArgs()
  {
    return 1;
  }
  
  @Override
  public int getMaxArgs()
  {
    return 1;
  }
}
