package RenvaLin;

/** The server answered a request with an HTTP error status. */
public class HttpErrorException extends ProviderException {
  public HttpErrorException(String code, String message) {
    super(code, message);
  }
}
