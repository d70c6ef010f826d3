package RenvaLin;

/**
 * GCD(number1, ...): the greatest common divisor of the integer parts of the numbers.
 */
class GcdFunction extends ContextFreeFunction {
    @Override
    public String getName() {
        return "GCD";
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
        long result = 0;
        double[] dd = { 0 };
        for (int i = 0; i < args.length; i++) {
            Object[] values = args[i] instanceof RangeReference ? ((RangeReference) args[i]).getValues(true)
                    : new Object[] { args[i] };
            for (int j = 0; j < values.length; j++) {
                if (values[j] instanceof ErrorValues) {
                    return values[j];
                }
                if (!SpreadsheetUtils.convertToDouble(values[j], dd, is1904)) {
                    return ErrorValues.VALUE_ERROR;
                }
                if (dd[0] < 0) {
                    return ErrorValues.NUM_ERROR;
                }
                long b = (long) Math.floor(dd[0]);
                long a = result;
                while (b != 0) {
                    long t = a % b;
                    a = b;
                    b = t;
                }
                result = a;
            }
        }
        return Double.valueOf(result);
    }
}
