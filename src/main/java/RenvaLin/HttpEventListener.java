package RenvaLin;

/**
 * The events of an HTTP exchange run by HttpConnection. Transfer direction 0 is the request
 * going out, 1 the response coming in.
 */
public interface HttpEventListener {
    void onConnected(int statusCode, String description);

    void onConnectionStatus(String event, int statusCode, String description);

    void onDisconnected(int statusCode, String description);

    void onEndTransfer(int direction);

    void onError(int errorCode, String description);

    void onHeader(String field, String value);

    void onLog(int level, String message, String type);

    /** A redirect to location; accept[0] may be cleared to refuse it. */
    void onRedirect(String location, boolean[] accept);

    void onSetCookie(String name, String value, String expires, String domain, String path, boolean secure);

    /** The server's TLS certificate; accept[0] holds the trust verdict and may be changed. */
    void onServerCertificate(byte[] certificate, String subject, String issuer, String status, boolean[] accept);

    void onSslStatus(String message);

    void onStartTransfer(int direction);

    void onStatus(String httpVersion, int statusCode, String description);

    /** A piece of the body: the bytes transferred so far, the percent done (-1 when the length is unknown) and the piece. */
    void onTransfer(int direction, long bytesTransferred, int percentDone, byte[] text);
}
