package RenvaLin;

/**
 * ISLOGICAL(value): TRUE when the value is TRUE or FALSE.
 */
class IsLogicalFunction extends ContextFreeFunction {
    @Override
    public String getName() {
        return "ISLOGICAL";
    }

    @Override
    public int getMinArgs() {
        return 1;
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
        return Boolean.valueOf(args[0] instanceof Boolean);
    }
}
