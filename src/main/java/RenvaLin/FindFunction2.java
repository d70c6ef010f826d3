package RenvaLin;

/**
 * Excel <code>FIND(find_text, within_text, [start_num])</code>: the 1-based position of the text,
 * case-sensitive, searching from start_num (1 if omitted); #VALUE! when it is not found or
 * start_num is out of range.
 */
class FindFunction2 extends ContextFreeFunction {
  @Override
  public Object evaluate(Object[] args, boolean is1904) {
    for (int i = 0; i < args.length; i++) {
      if (args[i] instanceof ErrorValues) {
        return args[i];
      }
    }
    String find = SpreadsheetUtils.toText(args[0]);
    String within = SpreadsheetUtils.toText(args[1]);
    int[] start = { 1 };
    if (args.length > 2 && !SpreadsheetUtils.convertToInt(args[2], start, is1904)) {
      return ErrorValues.VALUE_ERROR;
    }
    if (start[0] < 1 || start[0] > within.length() + 1) {
      return ErrorValues.VALUE_ERROR;
    }
    int index = within.indexOf(find, start[0] - 1);
    if (index < 0) {
      return ErrorValues.VALUE_ERROR;
    }
    return new Integer(index + 1);
  }

  @Override
  public int getMaxArgs() {
    return 3;
  }

  @Override
  public int getMinArgs() {
    return 2;
  }

  @Override
  public String getName() {
    return "FIND";
  }
}
