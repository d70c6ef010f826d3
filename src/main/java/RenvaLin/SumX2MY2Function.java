package RenvaLin;

/**
 * SUMX2MY2(array_x, array_y): the sum of x^2 - y^2 over the pairs of numbers in two
 * arrays of the same size. SUMX2PY2 and SUMXMY2 sum another term of the pair.
 */
class SumX2MY2Function extends ContextFreeFunction {
    @Override
    public String getName() {
        return "SUMX2MY2";
    }

    @Override
    public int getMinArgs() {
        return 2;
    }

    @Override
    public int getMaxArgs() {
        return 2;
    }

    protected double term(double x, double y) {
        return x * x - y * y;
    }

    @Override
    public Object evaluate(Object[] args, boolean is1904) {
        Object[] xs = args[0] instanceof RangeReference ? ((RangeReference) args[0]).getValues(false)
                : new Object[] { args[0] };
        Object[] ys = args[1] instanceof RangeReference ? ((RangeReference) args[1]).getValues(false)
                : new Object[] { args[1] };
        if (xs.length != ys.length) {
            return ErrorValues.NA_ERROR;
        }
        double sum = 0;
        double[] x = { 0 };
        double[] y = { 0 };
        for (int i = 0; i < xs.length; i++) {
            if (xs[i] instanceof ErrorValues) {
                return xs[i];
            }
            if (ys[i] instanceof ErrorValues) {
                return ys[i];
            }
            if (SpreadsheetUtils.isNumericValue(xs[i]) && SpreadsheetUtils.isNumericValue(ys[i])
                    && SpreadsheetUtils.convertToDouble(xs[i], x, is1904)
                    && SpreadsheetUtils.convertToDouble(ys[i], y, is1904)) {
                sum += term(x[0], y[0]);
            }
        }
        return SpreadsheetUtils.numberOrError(sum);
    }
}
