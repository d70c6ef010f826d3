package RenvaLin;

/** A failure of a client component raised from a setter or call that cannot throw checked exceptions. */
public class ClientRuntimeException extends RuntimeException {
  public ClientRuntimeException(Throwable cause) {
    super(cause == null ? null : cause.getMessage(), cause);
  }
}
