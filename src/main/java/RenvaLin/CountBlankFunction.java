package RenvaLin;

/**
 * COUNTBLANK(range): how many cells are empty or hold empty text.
 */
class CountBlankFunction extends ContextFreeFunction {
    @Override
    public String getName() {
        return "COUNTBLANK";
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
        Object[] values = args[0] instanceof RangeReference ? ((RangeReference) args[0]).getValues(false)
                : new Object[] { args[0] };
        int count = 0;
        for (int i = 0; i < values.length; i++) {
            if (values[i] == null || "".equals(values[i])) {
                count++;
            }
        }
        return Double.valueOf(count);
    }
}
