package RenvaLin;

/** An S3-compatible service at the StorageBaseURL (or CustomURL) of the connection, with path-style buckets. */
public class CustomS3Storage extends AmazonS3Storage {

  public CustomS3Storage(StorageRequest request, StorageContext context) {
    super(request, context);
  }

  public static StorageType[] supportedTypes() {
    return new StorageType[] { StorageType.CUSTOM_S3_SERVICE };
  }

  @Override
  protected String getBucketUrl() throws ProviderException {
    String base = StringUtil.defaultIfEmpty(request.getConnectionProperty("StorageBaseURL"), request.getConnectionProperty("CustomURL"));
    if (StringUtil.isEmpty(base)) {
      throw new ValidationException("StorageBaseURL is required to connect to a custom S3 service.");
    }
    return super.getBucketUrl();
  }
}
