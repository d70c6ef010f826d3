/*
 * Implements the spreadsheet LOWER function for one argument: error values pass through unchanged,
 * and anything else is converted to text and lowercased.
 */
package RenvaLin;

/**
 * Excel <code>LOWER</code> function.
 *
 *
 */
class LowerFunction extends ContextFreeFunction {

  @Override
  public Object evaluate(Object[] args, boolean is1904) {
    if (args[0] instanceof ErrorValues) {
      return args[0];
    }

    return SpreadsheetUtils.toText(args[0]).toLowerCase();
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
    return "LOWER";
  }
}
