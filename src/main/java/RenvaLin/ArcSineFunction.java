package RenvaLin;

class ArcSineFunction extends FunctionToken
{
  @Override
  public Object evaluate(Object[] values, boolean dateOK)
  {
    double[] value = { 0.0D };
    if (!FormulaUtil.convertToDouble(values[0], value, dateOK))
    {
      return ErrorValues.VALUE;
    }
    if ((value[0] < -1.0D) || (value[0] > 1.0D))
    {
      return ErrorValues.NUM;
    }
    return FormulaUtil.numberOrError(Math.asin(value[0]));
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
