/*
 * Spreadsheet LCM. Each argument, or each cell of a range argument, is converted to an int and
 * folded into a running LCM that starts at 1. The first error value, failed conversion or negative
 * number ends evaluation with an error.
 */
package RenvaLin;

/**
 * Finds the least common multiple (LCM) of the integers
 * passed in as arguments.
 */
class LcmFunction extends ContextFreeFunction
{
  @Override
  public int getMinArgs()
  {
    return 1;
  }

  @Override
  public int getMaxArgs()
  {
    return 255;
  }

  @Override
  public String getName()
  {
    return "LCM";
  }

  @Override
  public boolean acceptsArgCount(int count){ return count > 0; }

  private int lcm(int a, int b)
  {
    // Two zeros give 0 directly instead of reaching the division below.
    if (a==0 && b==0)
      return 0;
    // Dividing by the gcd before multiplying keeps the intermediate small: for 4 and 6 this is
    // 4/2*6 = 12.
    return a / MathUtil.gcd(a, b) * b;
  }

  @Override
  public Object evaluate(Object[] args, boolean byRow)
  {
    // A one-element array used as the out-parameter filled by convertToInt.
    int[] arg = {0};
    int lcm = 1;

    for(int i=0; i<args.length; i++)
    {
      // If the argument is a range, unroll it.
      if (args[i] instanceof RangeReference)
      {
        RangeReference range = (RangeReference)args[i];
        Object[] elems = range.getValues(false);
        for(int j=0; j<elems.length; j++)
        {
          if (elems[j] instanceof ErrorValues)
            return elems[j];
          if (!SpreadsheetUtils.convertToInt(elems[j], arg, byRow))
            return ErrorValues.VALUE_ERROR;
          if (arg[0] < 0)
            return ErrorValues.NUM_ERROR;
          lcm = lcm(arg[0], lcm);
        }
      }
      else
      {
        if (args[i] instanceof ErrorValues)
          return args[i];
        if (!SpreadsheetUtils.convertToInt(args[i], arg, byRow))
          return ErrorValues.VALUE_ERROR;
        if (arg[0] < 0)
          return ErrorValues.NUM_ERROR;
        lcm = lcm(arg[0], lcm);
      }
    }

    // Return the LCM.
    return new Integer(lcm);
  }
}
