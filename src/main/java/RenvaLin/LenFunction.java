package RenvaLin;

/**
 * LEN(text): the number of characters of the text.
 */
class LenFunction extends ContextFreeFunction {
    @Override
    public String getName() {
        return "LEN";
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
        if (args[0] instanceof RangeReference) {
            return ErrorValues.VALUE_ERROR;
        }
        String text = SpreadsheetUtils.toText(args[0]);
        return Double.valueOf(text.length());
    }
}
