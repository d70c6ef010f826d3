package RenvaLin;

/**
 * Excel <code>RADIANS</code>: an angle in degrees converted to radians.
 */
class RadiansFunction2 extends ContextFreeFunction {
  @Override
  public Object evaluate(Object[] args, boolean is1904) {
    double[] value = { 0.0 };
    if (!SpreadsheetUtils.convertToDouble(args[0], value, is1904)) {
      return ErrorValues.VALUE_ERROR;
    }
    return SpreadsheetUtils.numberOrError(Math.toRadians(value[0]));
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
    return "RADIANS";
  }
}
