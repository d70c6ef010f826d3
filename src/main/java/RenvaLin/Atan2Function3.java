package RenvaLin;

/**
 * Excel <code>ATAN2(x_num, y_num)</code>: the angle of the point (x, y); #DIV/0! when both are 0.
 */
class Atan2Function3 extends ContextFreeFunction {
  @Override
  public Object evaluate(Object[] args, boolean is1904) {
    double[] x = { 0.0 };
    double[] y = { 0.0 };
    if (!SpreadsheetUtils.convertToDouble(args[0], x, is1904)
        || !SpreadsheetUtils.convertToDouble(args[1], y, is1904)) {
      return ErrorValues.VALUE_ERROR;
    }
    if (x[0] == 0.0 && y[0] == 0.0) {
      return ErrorValues.DIV_ZERO_ERROR;
    }
    return SpreadsheetUtils.numberOrError(Math.atan2(y[0], x[0]));
  }

  @Override
  public int getMaxArgs() {
    return 2;
  }

  @Override
  public int getMinArgs() {
    return 2;
  }

  @Override
  public String getName() {
    return "ATAN2";
  }
}
