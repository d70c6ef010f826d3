package RenvaLin;

/**
 * SUMSQ(number1, ...): the sum of the squares; in ranges only numbers count.
 */
class SumSqFunction extends ContextFreeFunction {
    @Override
    public String getName() {
        return "SUMSQ";
    }

    @Override
    public int getMinArgs() {
        return 1;
    }

    @Override
    public int getMaxArgs() {
        return 255;
    }

    @Override
    public Object evaluate(Object[] args, boolean is1904) {
        double sum = 0;
        double[] dd = { 0 };
        for (int i = 0; i < args.length; i++) {
            if (args[i] instanceof RangeReference) {
                Object[] values = ((RangeReference) args[i]).getValues(true);
                for (int j = 0; j < values.length; j++) {
                    if (values[j] instanceof ErrorValues) {
                        return values[j];
                    }
                    if (SpreadsheetUtils.isNumericValue(values[j])
                            && SpreadsheetUtils.convertToDouble(values[j], dd, is1904)) {
                        sum += dd[0] * dd[0];
                    }
                }
            } else if (SpreadsheetUtils.convertToDouble(args[i], dd, is1904)) {
                sum += dd[0] * dd[0];
            } else {
                return ErrorValues.VALUE_ERROR;
            }
        }
        return SpreadsheetUtils.numberOrError(sum);
    }
}
