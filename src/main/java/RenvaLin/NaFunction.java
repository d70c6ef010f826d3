package RenvaLin;

/**
 * NA(): the error value #N/A.
 */
class NaFunction extends ContextFreeFunction {
    @Override
    public String getName() {
        return "NA";
    }

    @Override
    public int getMinArgs() {
        return 0;
    }

    @Override
    public int getMaxArgs() {
        return 0;
    }

    @Override
    public Object evaluate(Object[] args, boolean is1904) {
        return ErrorValues.NA_ERROR;
    }
}
