/*
 * Accepts a value when op holds for the value's numeric difference from threshold; lenient is
 * passed to the numeric conversion.
 */
package RenvaLin;

/**
 * Filter that performs common relational operations on two values.
 */
class ThresholdFilter implements ValueFilter {

    private CompareOp op;
    private double threshold;
    private boolean lenient;

    public ThresholdFilter(CompareOp op, double threshold, boolean lenient) {
        this.op = op;
        this.threshold = threshold;
        this.lenient = lenient;
    }

    @Override
    public boolean accept(Object value) {
        double[] num = { 0 };
        // For strings, op codes 0 and 1 go on to numeric conversion, code 2 accepts any string,
        // and every other code rejects it.
        if (value instanceof String) {
            switch (op.getCode()) {
            case 0:
            case 1:
                break;
            case 2:
                return true;
            default:
                return false;
            }
        }
        // A value that cannot be converted is rejected.
        if (!SpreadsheetUtils.convertToDouble(value, num, lenient, false, true, false, true, false)) {
            return false;
        }
        // For example, a value of 7 with threshold 5 tests op on 2.
        return op.test(num[0] - threshold);
    }

}
