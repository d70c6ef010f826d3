package RenvaLin;

/**
 * Listener interface that deals with the status update.
 */

public interface StatusListener {

    /**
     * Reports a status update.
     *
     * @param code the status code
     * @param message the status message
     */
    void report(int code, String message);
}
