package RenvaLin;

/**
 * SshServerException indicates an exception occurred.
 */
public class SshServerException extends ProviderException {

  /**
   * Keeps the source name and message together with the underlying cause.
   */
  public SshServerException(String source, String message, Throwable ex) {
    super(source, message, ex);
  }
}
