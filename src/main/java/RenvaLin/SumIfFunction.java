package RenvaLin;

/**
 * SUMIF(range, criteria, [sum_range]): sums the numbers of sum_range (or of range) whose
 * cell in range meets the criteria (see CountIfFunction).
 */
class SumIfFunction extends ContextFreeFunction {
    @Override
    public String getName() {
        return "SUMIF";
    }

    @Override
    public int getMinArgs() {
        return 2;
    }

    @Override
    public int getMaxArgs() {
        return 3;
    }

    @Override
    public Object evaluate(Object[] args, boolean is1904) {
        Object[] values = args[0] instanceof RangeReference ? ((RangeReference) args[0]).getValues(false)
                : new Object[] { args[0] };
        Object[] sums = values;
        if (args.length > 2) {
            sums = args[2] instanceof RangeReference ? ((RangeReference) args[2]).getValues(false)
                    : new Object[] { args[2] };
        }
        double sum = 0;
        double[] dd = { 0 };
        for (int i = 0; i < values.length && i < sums.length; i++) {
            if (CountIfFunction.matches(values[i], args[1], is1904)) {
                if (sums[i] instanceof ErrorValues) {
                    return sums[i];
                }
                if (SpreadsheetUtils.isNumericValue(sums[i]) && SpreadsheetUtils.convertToDouble(sums[i], dd, is1904)) {
                    sum += dd[0];
                }
            }
        }
        return SpreadsheetUtils.numberOrError(sum);
    }
}
