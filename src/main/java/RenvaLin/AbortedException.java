package RenvaLin;

/**
 * Thrown when the user aborts an archive operation.
 */
public class AbortedException extends CompressionException {
    public AbortedException(String message) {
        super(200, message);
    }
}
