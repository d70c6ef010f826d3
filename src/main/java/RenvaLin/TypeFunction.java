package RenvaLin;

/**
 * TYPE(value): 1 for a number (or an empty cell), 2 for text, 4 for a logical value,
 * 16 for an error value, 64 for an array or a range of several cells.
 */
class TypeFunction extends ContextFreeFunction {
    @Override
    public String getName() {
        return "TYPE";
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
    public boolean isAggregate() {
        return true;
    }

    @Override
    public Object evaluate(Object[] args, boolean is1904) {
        Object value = args[0];
        if (value instanceof RangeReference) {
            RangeReference ref = (RangeReference) value;
            if (ref.hasArrayData() || ref.getRowCount() * ref.getColumnCount() != 1) {
                return Double.valueOf(64);
            }
            Object[] values = ref.getValues(false);
            value = values.length > 0 ? values[0] : null;
        }
        if (value instanceof String) {
            return Double.valueOf(2);
        } else if (value instanceof Boolean) {
            return Double.valueOf(4);
        } else if (value instanceof ErrorValues) {
            return Double.valueOf(16);
        }
        return Double.valueOf(1);
    }
}
