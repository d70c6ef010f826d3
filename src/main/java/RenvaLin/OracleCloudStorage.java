package RenvaLin;

/**
 * Oracle Cloud Object Storage (os://bucket/path) through its S3 compatibility API at
 * <OracleNamespace>.compat.objectstorage.<Region>.oraclecloud.com.
 */
public class OracleCloudStorage extends AmazonS3Storage {

  public OracleCloudStorage(StorageRequest request, StorageContext context) {
    super(request, context);
  }

  public static StorageType[] supportedTypes() {
    return new StorageType[] { StorageType.ORACLE_CLOUD_STORAGE };
  }

  @Override
  protected String getBucketUrl() throws ProviderException {
    String namespace = setting("OracleNamespace", "OracleNamespace");
    if (StringUtil.isEmpty(namespace)) {
      throw new ValidationException("OracleNamespace is required to connect to Oracle Cloud Storage.");
    }
    return "https://" + namespace + ".compat.objectstorage." + getRegion() + ".oraclecloud.com/" + getBucket();
  }
}
