package RenvaLin;

/**
 * Excel <code>SUM</code>: adds its arguments. Numbers, numeric text and booleans given directly
 * count, other text gives #VALUE!; in a range only the cells holding numbers count.
 */
class SumFunction3 extends ContextFreeFunction {
  @Override
  public boolean acceptsArgCount(int index) {
    return true;
  }

  @Override
  public Object evaluate(Object[] args, boolean is1904) {
    double sum = 0.0;
    double[] value = { 0.0 };
    for (int i = 0; i < args.length; i++) {
      if (args[i] instanceof RangeReference) {
        Object[] values = ((RangeReference) args[i]).getValues(true);
        for (int j = 0; j < values.length; j++) {
          if (values[j] instanceof ErrorValues) {
            return values[j];
          }
          if (!(values[j] instanceof Boolean)
              && SpreadsheetUtils.convertToDouble(values[j], value, is1904)) {
            sum += value[0];
          }
        }
      } else if (args[i] instanceof ErrorValues) {
        return args[i];
      } else if (SpreadsheetUtils.convertToDouble(args[i], value, is1904)) {
        sum += value[0];
      } else {
        return ErrorValues.VALUE_ERROR;
      }
    }
    return SpreadsheetUtils.numberOrError(sum);
  }

  @Override
  public boolean takesReference(int index) {
    return true;
  }

  @Override
  public int getMaxArgs() {
    return 255;
  }

  @Override
  public int getMinArgs() {
    return 1;
  }

  @Override
  public String getName() {
    return "SUM";
  }
}
