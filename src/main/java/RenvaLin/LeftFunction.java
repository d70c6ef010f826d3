package RenvaLin;

/**
 * LEFT(text, [num_chars]): the first num_chars characters (1 by default).
 */
class LeftFunction extends ContextFreeFunction {
    @Override
    public String getName() {
        return "LEFT";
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
        if (args[0] instanceof RangeReference) {
            return ErrorValues.VALUE_ERROR;
        }
        String text = SpreadsheetUtils.toText(args[0]);
        double[] count = { 1 };
        if (args.length > 1 && !SpreadsheetUtils.convertToDouble(args[1], count, is1904)) {
            return ErrorValues.VALUE_ERROR;
        }
        if (count[0] < 0) {
            return ErrorValues.VALUE_ERROR;
        }
        return text.substring(0, (int) Math.min(text.length(), Math.floor(count[0])));
    }
}
