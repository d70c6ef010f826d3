package RenvaLin;

/**
 * ISREF(value): TRUE when the value is a reference to cells (a cell or a range).
 */
class IsRefFunction extends ContextFreeFunction {
    @Override
    public String getName() {
        return "ISREF";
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

    /** Error values are looked at, not passed on. */
    @Override
    public boolean isAggregate() {
        return true;
    }

    @Override
    public Object evaluate(Object[] args, boolean is1904) {
        return Boolean.valueOf(args[0] instanceof RangeReference && !((RangeReference) args[0]).hasArrayData());
    }
}
