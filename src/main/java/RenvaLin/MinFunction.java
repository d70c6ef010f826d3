package RenvaLin;

/**
 * MIN(number1, ...): the smallest number of the arguments, 0 when there is none.
 */
class MinFunction extends ContextFreeFunction {
    @Override
    public int getMaxArgs() {
        return 255;
    }

    @Override
    public int getMinArgs() {
        return 1;
    }

    @Override
    public Object evaluate(Object[] args, boolean is1904) {
        double least = 0;
        boolean first = true;
        double[] dd = { 0 };
        for (int i = 0; i < args.length; i++) {
            Object[] values = args[i] instanceof RangeReference ? ((RangeReference) args[i]).getValues(true)
                    : new Object[] { args[i] };
            for (int j = 0; j < values.length; j++) {
                if (values[j] instanceof ErrorValues) {
                    return values[j];
                }
                if (SpreadsheetUtils.convertToDouble(values[j], dd, is1904) && (first || dd[0] < least)) {
                    first = false;
                    least = dd[0];
                }
            }
        }
        return Double.valueOf(least);
    }

    @Override
    public String getName() {
        return "MIN";
    }
}
