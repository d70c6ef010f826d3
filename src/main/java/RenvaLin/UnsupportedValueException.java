package RenvaLin;

/**
 * The value type does not support the requested operation.
 */
class UnsupportedValueException extends RuntimeException {
    public UnsupportedValueException() {
        super("The operation is not supported by this value.");
    }
}
