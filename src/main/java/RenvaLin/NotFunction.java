package RenvaLin;

/**
 * The NOT function accepts a single boolean argument, of
 * any type, and returns the boolean complement of its argument,
 * or error on failure.
 */
class NotFunction extends ContextFreeFunction
{
  @Override
  public int getMinArgs(){ return 1; }

  @Override
  public int getMaxArgs(){ return 1; }

  @Override
  public String getName(){ return "NOT"; }

  /**
   * Only args[0] is read; any value convertible to boolean works.
   */
  @Override
  public Object evaluate(Object[] args, boolean is1904)
  {
    // Out-parameter filled by convertToBoolean.
    boolean[] arg = {false};

    // Get the value of the first argument, return error if the conversion fails.
    if (!SpreadsheetUtils.convertToBoolean(args[0], arg, is1904))
      return ErrorValues.VALUE_ERROR;

    // Return the complement of the argument.
    return new Boolean(!arg[0]);
  }
}
