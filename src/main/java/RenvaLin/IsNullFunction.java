package RenvaLin;

public class IsNullFunction
        extends ScalarFunction
        implements Function {
    public IsNullFunction() {

    }

    /**
     * Returns the first argument if it is not empty, otherwise the second one.
     */
    @Override
    public String evaluate(String[] args) throws ProviderException {
        if (args.length != 2) {
            throw ExceptionMessages.newException("isnull",
                                       "Two parameters are required.", new Object[0]);
        }
        // A null or empty first argument falls back to the second, which is returned as is even if
        // it is null or empty.
        if (args[0] != null && args[0].length() > 0) {
            return args[0];
        } else {
            return args[1];
        }
    }
}
