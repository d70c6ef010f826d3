package RenvaLin;

/**
 * ISNUMBER(value): TRUE when the value is a number (or a date).
 */
class IsNumberFunction extends ContextFreeFunction {
    @Override
    public String getName() {
        return "ISNUMBER";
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
        return Boolean.valueOf(SpreadsheetUtils.isNumericValue(args[0]));
    }
}
