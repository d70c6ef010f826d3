package RenvaLin;

/**
 * The events of an SshServer (the component passed to it). Every method does nothing by default,
 * so a listener overrides only those it needs; arrays are in/out parameters whose first element
 * holds the default answer.
 */
interface SshServerEventListener {
    /** A connection from address:port arrives; accept[0] = false refuses it. */
    default void fireConnected(String address, int port, boolean[] accept) {
    }

    default void fireDisconnected(String connectionId, int code, String description) {
    }

    /** The client asks for a service (ssh-userauth); accept[0] = false refuses it. */
    default void fireServiceRequest(String connectionId, String service, boolean[] accept) {
    }

    /**
     * A user authentication request: method "none" or "password" (param: the password), or
     * "publickey" after its signature was checked (param: the key as "type base64", keyAlgorithm:
     * the signature algorithm). accept[0] = true lets the user in; partialSuccess[0] = true asks for
     * another method too; availableMethods[0] may narrow the methods offered next.
     */
    default void fireAuthRequest(String connectionId, String user, String service, String method, String param,
            boolean[] accept, boolean[] partialSuccess, String[] availableMethods, String keyAlgorithm) {
    }

    /** The result of an authentication attempt: failures so far, and a message. */
    default void fireAuthResult(String connectionId, int failures, String message, String language) {
    }

    /** The client asks to open a channel (service "session", "direct-tcpip"); accept[0] = false refuses. */
    default void fireChannelOpenRequest(String connectionId, String channelId, String service, byte[] parameters, boolean[] accept) {
    }

    /** A request on a channel (exec, shell, pty-req, env, subsystem...); success[0] answers it. */
    default void fireChannelRequest(String connectionId, String channelId, String requestType, byte[] packet, boolean[] success) {
    }

    /** A channel request was granted and answered: run what it asks for (see SshMessages.getParam). */
    default void fireChannelRequestGranted(String connectionId, String channelId, String requestType, byte[] packet) {
    }

    default void fireChannelOpened(String connectionId, String channelId) {
    }

    default void fireChannelClosed(String connectionId, String channelId) {
    }

    /** Data arrived on a channel. */
    default void fireDataReceived(String connectionId, String channelId, byte[] data) {
    }

    /** The client sent end of data on a channel. */
    default void fireChannelEof(String connectionId, String channelId) {
    }

    /** The terminal of a channel changed its size (width in characters). */
    default void fireWindowChange(String connectionId, String channelId, int width) {
    }

    /**
     * A request of the server: type 1 asks for the certificate of a connection (handled[0] store
     * type, request[0] store, reply[0] password, state[0] subject); type 80 a global request
     * (request[0] its name, reply[0] "address:port" of a port to forward; handled[0] = 0 refuses).
     */
    default void fireRequest(String connectionId, int type, String channelId, int[] handled, String[] request, String[] reply,
            String[] state) {
    }

    /** The client is asked for keyboard-interactive responses. */
    default void fireAuthPrompt(String connectionId, int count, String name, int[] promptCount, boolean[] echo) {
    }

    default void firePassword(String connectionId, String password) {
    }

    /** A status message of a connection (key exchange done, algorithms). */
    default void fireResponse(String connectionId, String message) {
    }
}
