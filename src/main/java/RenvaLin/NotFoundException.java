package RenvaLin;

/**
 * The resource a request named does not exist on the service (HTTP 404).
 */
public class NotFoundException extends ProviderException {
  public NotFoundException(String message) {
    super("404", message);
  }
}
