package RenvaLin;

/**
 * CONCATENATE(text1, ...): joins the texts of the arguments.
 */
class ConcatenateFunction extends ContextFreeFunction {
    @Override
    public String getName() {
        return "CONCATENATE";
    }

    @Override
    public int getMinArgs() {
        return 1;
    }

    @Override
    public int getMaxArgs() {
        return 255;
    }

    @Override
    public Object evaluate(Object[] args, boolean is1904) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < args.length; i++) {
            if (args[i] instanceof RangeReference) {
                return ErrorValues.VALUE_ERROR;
            }
            sb.append(SpreadsheetUtils.toText(args[i]));
        }
        return sb.toString();
    }
}
