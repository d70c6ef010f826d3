/*
 * Implements the one-argument ASIN function: the argument is converted to a number, values outside
 * [-1, 1] are rejected, and the arc sine comes back in radians.
 */
package RenvaLin;

class ArcSineFunction extends ContextFreeFunction
{
  @Override
  public Object evaluate(Object[] args, boolean is1904)
  {
    double[] value = { 0.0D };
    if (!SpreadsheetUtils.convertToDouble(args[0], value, is1904))
    {
      return ErrorValues.VALUE_ERROR;
    }
    // Arc sine is undefined here, so an input of 1.5 gives NUM_ERROR instead of reaching Math.asin
    // and producing NaN.
    if ((value[0] < -1.0D) || (value[0] > 1.0D))
    {
      return ErrorValues.NUM_ERROR;
    }
    return SpreadsheetUtils.numberOrError(Math.asin(value[0]));
  }

  @Override
  public int getMaxArgs()
  {
    return 1;
  }

  @Override
  public int getMinArgs()
  {
    return 1;
  }

  @Override
  public String getName()
  {
    return "ASIN";
  }
}
