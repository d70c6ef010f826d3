package RenvaLin;

/**
 * DOLLAR(number, [decimals]): the number as currency text, "$1,234.57" or "($1,234.57)"
 * for a negative number; decimals as in FIXED (2 by default).
 */
class DollarFunction extends ContextFreeFunction {
    @Override
    public String getName() {
        return "DOLLAR";
    }

    @Override
    public int getMinArgs() {
        return 1;
    }

    @Override
    public int getMaxArgs() {
        return 2;
    }

    @Override
    public Object evaluate(Object[] args, boolean is1904) {
        double[] num = { 0 };
        double[] decimals = { 2 };
        if (!SpreadsheetUtils.convertToDouble(args[0], num, is1904)
                || (args.length > 1 && !SpreadsheetUtils.convertToDouble(args[1], decimals, is1904))) {
            return ErrorValues.VALUE_ERROR;
        }
        if (Double.isNaN(num[0]) || Double.isInfinite(num[0]) || decimals[0] > 127) {
            return ErrorValues.VALUE_ERROR;
        }
        String text = FixedFunction.format(Math.abs(num[0]), (int) Math.floor(decimals[0]), true);
        if (num[0] < 0 && !text.matches("[0,.]*")) {
            return "($" + text + ")";
        }
        return "$" + text;
    }
}
