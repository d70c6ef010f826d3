package RenvaLin;

public interface ResponseHandler {
    /**
     * Receives one response item, read through context.getProperties().
     */
    void handle(Connection2 context) throws ProviderException;

    /** Told that a new record starts (a repeated element opens), before its values arrive. */
    default void enterScope(Connection2 context) throws ProviderException {
    }
}
