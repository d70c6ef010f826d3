package RenvaLin;

/**
 * The formula node does not support the requested operation.
 */
class UnsupportedFormulaException extends RuntimeException {
    public UnsupportedFormulaException() {
        super("The operation is not supported by this formula element.");
    }
}
