package RenvaLin;

/** Wasabi (wasabi://bucket/path), an S3-compatible store at s3.<Region>.wasabisys.com. */
public class WasabiStorage extends AmazonS3Storage {

  public WasabiStorage(StorageRequest request, StorageContext context) {
    super(request, context);
  }

  public static StorageType[] supportedTypes() {
    return new StorageType[] { StorageType.WASABI };
  }

  @Override
  protected String getBucketUrl() throws ProviderException {
    return "https://s3." + getRegion() + ".wasabisys.com/" + getBucket();
  }
}
