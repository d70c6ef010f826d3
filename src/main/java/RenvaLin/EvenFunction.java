package RenvaLin;

/**
 * EVEN(number): rounds away from zero to the nearest even integer.
 */
class EvenFunction extends ContextFreeFunction {
    @Override
    public String getName() {
        return "EVEN";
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
        double[] dd = { 0 };
        if (!SpreadsheetUtils.convertToDouble(args[0], dd, is1904)) {
            return ErrorValues.VALUE_ERROR;
        }
        double result = MathUtil.ceilingTolerant(Math.abs(dd[0]) / 2) * 2;
        return SpreadsheetUtils.numberOrError(dd[0] < 0 ? -result : result);
    }
}
