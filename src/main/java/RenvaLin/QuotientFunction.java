package RenvaLin;

/**
 * QUOTIENT(numerator, denominator): the integer part of the division.
 */
class QuotientFunction extends ContextFreeFunction {
    @Override
    public String getName() {
        return "QUOTIENT";
    }

    @Override
    public int getMinArgs() {
        return 2;
    }

    @Override
    public int getMaxArgs() {
        return 2;
    }

    @Override
    public Object evaluate(Object[] args, boolean is1904) {
        double[] n = { 0 };
        double[] d = { 0 };
        if (!SpreadsheetUtils.convertToDouble(args[0], n, is1904)
                || !SpreadsheetUtils.convertToDouble(args[1], d, is1904)) {
            return ErrorValues.VALUE_ERROR;
        }
        if (d[0] == 0) {
            return ErrorValues.DIV_ZERO_ERROR;
        }
        double q = n[0] / d[0];
        return SpreadsheetUtils.numberOrError(q < 0 ? MathUtil.ceilingTolerant(q) : MathUtil.floorTolerant(q));
    }
}
