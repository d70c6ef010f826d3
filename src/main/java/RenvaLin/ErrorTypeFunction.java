package RenvaLin;

/**
 * ERROR.TYPE(error_val): the number of an error value (1 = #NULL! ... 7 = #N/A);
 * #N/A for any other value.
 */
class ErrorTypeFunction extends ContextFreeFunction {
    @Override
    public String getName() {
        return "ERROR.TYPE";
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
        if (args[0] instanceof ErrorValues && ((ErrorValues) args[0]).getErrorType() > 0) {
            return Double.valueOf(((ErrorValues) args[0]).getErrorType());
        }
        return ErrorValues.NA_ERROR;
    }
}
