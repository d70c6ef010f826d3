package RenvaLin;

/**
 * N(value): a number as it is, a date as its serial number, TRUE as 1, anything else 0.
 */
class NumberFunction extends ContextFreeFunction {
    @Override
    public String getName() {
        return "N";
    }

    @Override
    public int getMinArgs() {
        return 1;
    }

    @Override
    public int getMaxArgs() {
        return 1;
    }

    @Override
    public Object evaluate(Object[] args, boolean is1904) {
        Object value = args[0];
        if (value instanceof RangeReference) {
            Object[] values = ((RangeReference) value).getValues(false);
            value = values.length > 0 ? values[0] : null;
        }
        if (value instanceof ErrorValues) {
            return value;
        }
        double[] dd = { 0 };
        if ((SpreadsheetUtils.isNumericValue(value) || value instanceof Boolean)
                && SpreadsheetUtils.convertToDouble(value, dd, is1904)) {
            return SpreadsheetUtils.numberOrError(dd[0]);
        }
        return Double.valueOf(0);
    }
}
