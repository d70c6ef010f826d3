package RenvaLin;

/**
 * Returns the sum of the squares of the arguments.
 */
class SumSquaresFunction extends ContextFreeFunction
{
  @Override
  public int getMinArgs(){ return 1; }

  @Override
  public int getMaxArgs(){ return 30; }

  @Override
  public String getName(){ return "SUMSQ"; }

  @Override
  public boolean acceptsArgCount(int count){ return count > 0; }

  @Override
  public Object evaluate(Object[] args, boolean byRow)
  {
    // Accumulator for the sum.
    double sum = 0d;

    // Holder for the converted argument value.
    double[] arg = {0d};

    // Example: arguments 3 and 4 give 9 + 16 = 25.
    for(int i=0; i<args.length; i++)
    {
      // If the argument is a range, unroll it.
      if (args[i] instanceof RangeReference)
      {
        RangeReference range = (RangeReference)args[i];
        Object[] elems = range.getValues(false);
        for(int j=0; j<elems.length; j++)
        {
          // An error value, even inside a range, ends evaluation at once.
          if (elems[j] instanceof ErrorValues)
            return elems[j];
          // Values that fail to convert are skipped rather than reported, so they add nothing.
          if (SpreadsheetUtils.convertToDouble(elems[j], arg, byRow))
            sum += arg[0] * arg[0];
        }
      }
      else
      {
        if (args[i] instanceof ErrorValues)
          return args[i];
        if (SpreadsheetUtils.convertToDouble(args[i], arg, byRow))
          sum += arg[0] * arg[0];
      }
    }

    // Return the finished sum.
    return SpreadsheetUtils.numberOrError(sum);
  }
}
