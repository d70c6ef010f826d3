package RenvaLin;

/**
 * Excel <code>POWER(number, power)</code>: 0^0 and a negative number to a fractional power give
 * #NUM!, 0 to a negative power #DIV/0!.
 */
class PowerFunction3 extends ContextFreeFunction {
  @Override
  public Object evaluate(Object[] args, boolean is1904) {
    double[] number = { 0.0 };
    double[] power = { 0.0 };
    if (!SpreadsheetUtils.convertToDouble(args[0], number, is1904)
        || !SpreadsheetUtils.convertToDouble(args[1], power, is1904)) {
      return ErrorValues.VALUE_ERROR;
    }
    if (number[0] == 0.0) {
      if (power[0] == 0.0) {
        return ErrorValues.NUM_ERROR;
      }
      if (power[0] < 0.0) {
        return ErrorValues.DIV_ZERO_ERROR;
      }
    }
    return SpreadsheetUtils.numberOrError(Math.pow(number[0], power[0]));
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
    return "POWER";
  }
}
