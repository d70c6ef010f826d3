package RenvaLin;

/**
 * A number to look up: compares with numbers and dates, not with other types.
 */
class NumberValue extends Value {
    private double value;

    public NumberValue(double value, boolean nullable) {
        super(nullable);
        this.value = value;
    }

    public double getValue() {
        return value;
    }

    /** -1, 0 or 1 as this value is below, equal to or above obj; -2 when obj is no number. */
    @Override
    public int compareTo(Object obj) {
        double[] other = { 0 };
        if (!SpreadsheetUtils.isNumericValue(obj) || !SpreadsheetUtils.convertToDouble(obj, other, nullable)) {
            return -2;
        }
        return Integer.signum(Double.compare(value, other[0]));
    }
}
