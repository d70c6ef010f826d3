package RenvaLin;

/**
 * A request to a storage: the StorageConnection settings for one URI (by default the URI
 * of the input), which StorageProviderFactory turns into a FileSystemSession.
 */
public class StorageRequest extends StorageConnection {

  public StorageRequest(Connection2 context, AttributeReader settings) throws ProviderException {
    super(context, settings);
  }

  public StorageRequest(Connection2 context, AttributeReader settings, String uri) throws ProviderException {
    super(context, settings, uri);
  }
}
