package RenvaLin;

class ArcSineFunction extends ContextFreeFunction
{
  @Override
  public Object evaluate(Object[] values, boolean dateOK)
  {
    double[] value = { 0.0D };
    if (!SpreadsheetUtils.convertToDouble(values[0], value, dateOK))
    {
      return ErrorValues.VALUE_ERROR;
    }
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
