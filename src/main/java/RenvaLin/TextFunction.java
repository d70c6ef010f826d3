package RenvaLin;

/**
 * T(value): the value when it is text, else empty text.
 */
class TextFunction extends ContextFreeFunction {
    @Override
    public String getName() {
        return "T";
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
        Object value = args[0];
        if (value instanceof RangeReference) {
            Object[] values = ((RangeReference) value).getValues(false);
            value = values.length > 0 ? values[0] : null;
        }
        if (value instanceof ErrorValues || value instanceof String) {
            return value;
        }
        return "";
    }
}
