package RenvaLin;

/**
 * Excel <code>SIN</code>: the sine of an angle in radians.
 */
class SinFunction2 extends ContextFreeFunction {
  @Override
  public Object evaluate(Object[] args, boolean is1904) {
    double[] value = { 0.0 };
    if (!SpreadsheetUtils.convertToDouble(args[0], value, is1904)) {
      return ErrorValues.VALUE_ERROR;
    }
    return SpreadsheetUtils.numberOrError(Math.sin(value[0]));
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
    return "SIN";
  }
}
