package RenvaLin;

/** A key, cipher or signature operation that cannot be done with the given keys or parameters. */
public class KeyException extends Exception {
  public KeyException(String message) {
    super(message);
  }
}
