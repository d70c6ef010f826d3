package RenvaLin;

/**
 * The RIGHT string function returns a substring of length L,
 * from the string S, from the right side.
 */
class RightFunction extends ContextFreeFunction
{
  @Override
  public int getMinArgs(){ return 1; }

  @Override
  public int getMaxArgs(){ return 2; }

  @Override
  public String getName(){ return "RIGHT"; }

  @Override
  public boolean acceptsArgCount(int count){ return count == 1; }

  @Override
  public Object evaluate(Object[] args, boolean byRow)
  {
    // All work is passed on to ConditionEvaluator, always with the flag false.
    return ConditionEvaluator.evaluate(args, byRow, false);
  }
}
