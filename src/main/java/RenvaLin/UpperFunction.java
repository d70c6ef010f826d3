package RenvaLin;

/**
 * UPPER(text): the text in capitals.
 */
class UpperFunction extends ContextFreeFunction {
    @Override
    public String getName() {
        return "UPPER";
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
        return text.toUpperCase();
    }
}
