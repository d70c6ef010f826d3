package RenvaLin;

/** A failed HTTP transfer: the server could not be reached or answered with an error status (code). */
public class TransferException extends Exception {
  private final int code;

  public TransferException(int code, String message) {
    super(message);
    this.code = code;
  }

  public TransferException(String message, Throwable cause) {
    super(message, cause);
    this.code = 0;
  }

  /** The HTTP status code, 0 when the request got no answer. */
  public int getCode() {
    return code;
  }
}
