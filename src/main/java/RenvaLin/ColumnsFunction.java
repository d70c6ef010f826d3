package RenvaLin;

/**
 * COLUMNS(array): the number of columns of a range or array; 1 for a single value.
 */
class ColumnsFunction extends ContextFreeFunction {
    @Override
    public String getName() {
        return "COLUMNS";
    }

    @Override
    public int getMinArgs() {
        return 1;
    }

    @Override
    public boolean takesReference(int index) {
        return true;
    }

    @Override
    public int getMaxArgs() {
        return 1;
    }

    @Override
    public Object evaluate(Object[] args, boolean is1904) {
        if (args[0] instanceof RangeReference) {
            return Double.valueOf(((RangeReference) args[0]).getColumnCount());
        }
        return Double.valueOf(1);
    }
}
