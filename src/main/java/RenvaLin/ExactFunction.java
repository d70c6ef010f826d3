package RenvaLin;

/**
 * EXACT(text1, text2): TRUE when the two texts are the same, case included.
 */
class ExactFunction extends ContextFreeFunction {
    @Override
    public String getName() {
        return "EXACT";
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
        if (args[0] instanceof RangeReference || args[1] instanceof RangeReference) {
            return ErrorValues.VALUE_ERROR;
        }
        return Boolean.valueOf(SpreadsheetUtils.toText(args[0]).equals(SpreadsheetUtils.toText(args[1])));
    }
}
