package RenvaLin;

/**
 * Excel <code>TIME(hour, minute, second)</code>: the time as a fraction of a day; parts beyond
 * their range carry over, whole days are dropped, a negative time or a part above 32767 gives #NUM!.
 */
class TimeFunction2 extends ContextFreeFunction {
  @Override
  public Object evaluate(Object[] args, boolean is1904) {
    long seconds = 0;
    int[] part = { 0 };
    for (int i = 0; i < 3; i++) {
      if (args[i] instanceof ErrorValues) {
        return args[i];
      }
      if (!SpreadsheetUtils.convertToInt(args[i], part, is1904)) {
        return ErrorValues.VALUE_ERROR;
      }
      if (part[0] > 32767) {
        return ErrorValues.NUM_ERROR;
      }
      seconds = seconds * 60 + part[0];
    }
    if (seconds < 0) {
      return ErrorValues.NUM_ERROR;
    }
    return new Double((seconds % 86400) / 86400.0);
  }

  @Override
  public int getMaxArgs() {
    return 3;
  }

  @Override
  public int getMinArgs() {
    return 3;
  }

  @Override
  public String getName() {
    return "TIME";
  }
}
