package RenvaLin;

/**
 * A worksheet function was called in a way it does not support.
 */
class FunctionException extends RuntimeException {
    public FunctionException(String message) {
        super(message);
    }
}
