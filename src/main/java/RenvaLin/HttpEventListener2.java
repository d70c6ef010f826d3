package RenvaLin;

/**
 * The events of an HTTP exchange as a sign-in's settings receive them (MicrosoftGraphSettings):
 * the server's certificate, the transfer in both directions (0 the request, 1 the response), the
 * status line, headers, cookies, redirects, errors and the server's authentication challenges.
 */
public interface HttpEventListener2 {
  /** The server's TLS certificate (DER); accept[0] holds the trust verdict and may be changed. */
  void onSslServerAuthentication(byte[] certificate, String subject, String issuer, String status, boolean[] accept);

  void onStartTransfer(int direction);

  void onHeader(String field, String value);

  void onSetCookie(String name, String value, String expires, String domain, int flags, String path, String comment,
      long maxAge, String version, boolean secure);

  void onRedirect(String location);

  void onError(int code, String description);

  void onEndTransfer(int direction);

  void onStatus(int code, String version, String description);

  void onTransferProgress(int direction, long transferred, long total, int percentDone);

  void onTransfer(int direction, long bytesTransferred, int percentDone, byte[] data);

  /** A challenge of the server (401 or 407) with its reason; accept[0] tells whether to answer it. */
  void onAuthorizationRequest(int code, int reason, boolean[] accept);
}
