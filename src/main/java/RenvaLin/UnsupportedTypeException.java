package RenvaLin;

/** A value of a data type the MySQL protocol codec does not write. */
class UnsupportedTypeException extends ProviderException {
  public UnsupportedTypeException(String message) {
    super("UnsupportedType", message);
  }
}
