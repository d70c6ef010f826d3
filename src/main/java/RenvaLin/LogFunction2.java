package RenvaLin;

/**
 * Excel <code>LOG(number, [base])</code>: the logarithm to the base (10 if omitted); #NUM! for a
 * number or base not above 0, #DIV/0! for base 1.
 */
class LogFunction2 extends ContextFreeFunction {
  @Override
  public Object evaluate(Object[] args, boolean is1904) {
    double[] value = { 0.0 };
    double[] base = { 10.0 };
    if (!SpreadsheetUtils.convertToDouble(args[0], value, is1904)) {
      return ErrorValues.VALUE_ERROR;
    }
    if (args.length > 1 && !SpreadsheetUtils.convertToDouble(args[1], base, is1904)) {
      return ErrorValues.VALUE_ERROR;
    }
    if (value[0] <= 0.0 || base[0] <= 0.0) {
      return ErrorValues.NUM_ERROR;
    }
    if (base[0] == 1.0) {
      return ErrorValues.DIV_ZERO_ERROR;
    }
    return SpreadsheetUtils.numberOrError(MathUtil.logBase(value[0], base[0]));
  }

  @Override
  public boolean acceptsArgCount(int index) {
    return index == 1;
  }

  @Override
  public int getMaxArgs() {
    return 2;
  }

  @Override
  public int getMinArgs() {
    return 1;
  }

  @Override
  public String getName() {
    return "LOG";
  }
}
