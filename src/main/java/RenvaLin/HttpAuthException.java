package RenvaLin;

/** The server refused the credentials of a request (HTTP 401). */
public class HttpAuthException extends ProviderException {
  public HttpAuthException(String code, String message) {
    super(code, message);
  }
}
