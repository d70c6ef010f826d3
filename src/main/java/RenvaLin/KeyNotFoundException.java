package RenvaLin;

/**
 * A key (a record, a page token) the source does not know.
 */
class KeyNotFoundException extends ProviderException {
  public KeyNotFoundException(String message) {
    super("KeyNotFound", message);
  }
}
