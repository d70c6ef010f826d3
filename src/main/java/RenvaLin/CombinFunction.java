package RenvaLin;

/**
 * COMBIN(number, chosen): the number of combinations of chosen items out of number.
 */
class CombinFunction extends ContextFreeFunction {
    @Override
    public String getName() {
        return "COMBIN";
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
        double[] k = { 0 };
        if (!SpreadsheetUtils.convertToDouble(args[0], n, is1904)
                || !SpreadsheetUtils.convertToDouble(args[1], k, is1904)) {
            return ErrorValues.VALUE_ERROR;
        }
        double total = Math.floor(n[0]);
        double chosen = Math.floor(k[0]);
        if (total < 0 || chosen < 0 || total < chosen) {
            return ErrorValues.NUM_ERROR;
        }
        chosen = Math.min(chosen, total - chosen);
        double result = 1;
        for (int i = 1; i <= chosen; i++) {
            result = result * (total - chosen + i) / i;
        }
        return SpreadsheetUtils.numberOrError(Math.rint(result));
    }
}
