package RenvaLin;

/**
 * Excel <code>TRIM</code>: drops the leading and trailing spaces and leaves single spaces between
 * words.
 */
class TrimFunction3 extends ContextFreeFunction {
  @Override
  public Object evaluate(Object[] args, boolean is1904) {
    if (args[0] instanceof ErrorValues) {
      return args[0];
    }
    String text = SpreadsheetUtils.toText(args[0]);
    StringBuffer result = new StringBuffer(text.length());
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      if (c != ' ' || (result.length() > 0 && result.charAt(result.length() - 1) != ' ')) {
        result.append(c);
      }
    }
    if (result.length() > 0 && result.charAt(result.length() - 1) == ' ') {
      result.setLength(result.length() - 1);
    }
    return result.toString();
  }

  @Override
  public int getMaxArgs() {
    return 1;
  }

  @Override
  public int getMinArgs() {
    return 1;
  }

  @Override
  public String getName() {
    return "TRIM";
  }
}
