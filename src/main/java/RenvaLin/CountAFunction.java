package RenvaLin;

/**
 * COUNTA(value1, ...): how many values are not empty, error values included.
 */
class CountAFunction extends ContextFreeFunction {
    @Override
    public String getName() {
        return "COUNTA";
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
    public boolean isAggregate() {
        return true;
    }

    @Override
    public Object evaluate(Object[] args, boolean is1904) {
        int count = 0;
        for (int i = 0; i < args.length; i++) {
            Object[] values = args[i] instanceof RangeReference ? ((RangeReference) args[i]).getValues(true)
                    : new Object[] { args[i] };
            for (int j = 0; j < values.length; j++) {
                if (values[j] != null) {
                    count++;
                }
            }
        }
        return Double.valueOf(count);
    }
}
