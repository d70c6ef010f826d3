package RenvaLin;

/**
 * MOD(number, divisor): the remainder, with the sign of the divisor.
 */
class ModFunction extends ContextFreeFunction {
    @Override
    public String getName() {
        return "MOD";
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
        return SpreadsheetUtils.numberOrError(n[0] - d[0] * MathUtil.floorTolerant(n[0] / d[0]));
    }
}
