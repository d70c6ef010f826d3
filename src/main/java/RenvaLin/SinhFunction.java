/*
 * Spreadsheet SINH of exactly one argument: VALUE_ERROR when it does not convert to a number,
 * otherwise MathUtil.sinh of it passed through numberOrError.
 */
package RenvaLin;

class SinhFunction extends ContextFreeFunction {
  @Override
  public int getMaxArgs() {
    return 1;
  }

  @Override
  public int getMinArgs() {
    return 1;
  }

  @Override
  public Object evaluate(Object[] args, boolean promote) {
    double[] dd = { 0 };
    if (!SpreadsheetUtils.convertToDouble(args[0], dd, promote))
      return ErrorValues.VALUE_ERROR;
    return SpreadsheetUtils.numberOrError(MathUtil.sinh(dd[0]));
  }

  @Override
  public String getName() {
    return "SINH";
  }
}
