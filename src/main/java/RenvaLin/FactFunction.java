package RenvaLin;

/**
 * FACT(number): the factorial of the integer part of number.
 */
class FactFunction extends ContextFreeFunction {
    @Override
    public String getName() {
        return "FACT";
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
        if (dd[0] < 0) {
            return ErrorValues.NUM_ERROR;
        }
        double result = 1;
        for (int i = 2; i <= dd[0] && !Double.isInfinite(result); i++) {
            result *= i;
        }
        return SpreadsheetUtils.numberOrError(result);
    }
}
