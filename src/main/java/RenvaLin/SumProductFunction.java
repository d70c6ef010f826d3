package RenvaLin;

/**
 * SUMPRODUCT(array1, ...): multiplies the arrays item by item and sums the products.
 * The arrays must have the same size; items that are no numbers count as 0.
 */
class SumProductFunction extends ContextFreeFunction {
    @Override
    public String getName() {
        return "SUMPRODUCT";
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
        Object[][] arrays = new Object[args.length][];
        int rows = 1;
        int cols = 1;
        for (int i = 0; i < args.length; i++) {
            int r = 1;
            int c = 1;
            if (args[i] instanceof RangeReference) {
                RangeReference ref = (RangeReference) args[i];
                arrays[i] = ref.getValues(false);
                r = ref.getRowCount();
                c = ref.getColumnCount();
            } else {
                arrays[i] = new Object[] { args[i] };
            }
            if (i == 0) {
                rows = r;
                cols = c;
            }
            if (r != rows || c != cols || arrays[i].length != arrays[0].length) {
                return ErrorValues.VALUE_ERROR;
            }
        }
        double sum = 0;
        double[] dd = { 0 };
        for (int k = 0; k < arrays[0].length; k++) {
            double product = 1;
            for (int i = 0; i < arrays.length; i++) {
                Object v = arrays[i][k];
                if (v instanceof ErrorValues) {
                    return v;
                }
                if (SpreadsheetUtils.isNumericValue(v) && SpreadsheetUtils.convertToDouble(v, dd, is1904)) {
                    product *= dd[0];
                } else {
                    product = 0;
                }
            }
            sum += product;
        }
        return SpreadsheetUtils.numberOrError(sum);
    }
}
