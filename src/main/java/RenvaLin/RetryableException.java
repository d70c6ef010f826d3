package RenvaLin;

/** A failure after which the call may succeed again once the connection is refreshed. */
public class RetryableException extends ProviderException {
  public RetryableException(String name, String message) {
    super(name, message);
  }

  public RetryableException(String name, String message, Throwable cause) {
    super(name, message, cause);
  }
}
