package RenvaLin;

/**
 * FLOOR(number, significance): rounds number down, toward zero for positive numbers,
 * to a multiple of significance.
 */
class FloorFunction extends ContextFreeFunction {
    @Override
    public String getName() {
        return "FLOOR";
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
        double[] num = { 0 };
        double[] sig = { 0 };
        if (!SpreadsheetUtils.convertToDouble(args[0], num, is1904)
                || !SpreadsheetUtils.convertToDouble(args[1], sig, is1904)) {
            return ErrorValues.VALUE_ERROR;
        }
        if (num[0] == 0) {
            return Double.valueOf(0);
        }
        if (sig[0] == 0) {
            return ErrorValues.DIV_ZERO_ERROR;
        }
        if (num[0] > 0 && sig[0] < 0) {
            return ErrorValues.NUM_ERROR;
        }
        return SpreadsheetUtils.numberOrError(MathUtil.floorTolerant(num[0] / sig[0]) * sig[0]);
    }
}
