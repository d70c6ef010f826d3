package RenvaLin;

/**
 * Excel <code>ACOS</code>: the arc cosine of a number from -1 to 1, #NUM! outside it.
 */
class AcosFunction2 extends ContextFreeFunction {
  @Override
  public Object evaluate(Object[] args, boolean is1904) {
    double[] value = { 0.0 };
    if (!SpreadsheetUtils.convertToDouble(args[0], value, is1904)) {
      return ErrorValues.VALUE_ERROR;
    }
    if (value[0] < -1.0 || value[0] > 1.0) {
      return ErrorValues.NUM_ERROR;
    }
    return SpreadsheetUtils.numberOrError(Math.acos(value[0]));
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
    return "ACOS";
  }
}
