package RenvaLin;

/**
 * Hadoop WebHDFS (webhdfs://host:port/path, webhdfss:// over TLS) and Azure Data Lake Storage
 * Gen1 (adl://account.azuredatalakestore.net/path), which serves the same REST API: folders are
 * listed by DirectoryListing, files downloaded with the OPEN operation.
 */
public class WebHdfsStorage implements FileSystemSession {
  private final StorageRequest request;
  private final StorageContext context;

  public WebHdfsStorage(StorageRequest request, StorageContext context) {
    this.request = request;
    this.context = context;
  }

  public static StorageType[] supportedTypes() {
    return new StorageType[] { StorageType.WEBHDFS, StorageType.WEBHDFSS, StorageType.ADL };
  }

  private String baseUrl() throws ProviderException {
    if (request.getStorageType() == StorageType.ADL) {
      return "https://" + request.getProperty("account") + ".azuredatalakestore.net/webhdfs/v1";
    }
    return request.getParameter("baseUrl");
  }

  @Override
  public FileList list(FileEntry2 dir) throws ProviderException {
    return new DirectoryListing().listDirectory(request, dir.getPath(), baseUrl());
  }

  @Override
  public void download(FileEntry2 file) throws ProviderException {
    AttributeReader input = request.getSettings();
    input.set("baseurl", baseUrl());
    input.set("Path", file.getPath());
    request.getRestClient().execute(new OperationRequest(FileSystemOperations.Operation.DOWNLOAD_FILE, context), input, null);
  }

  @Override
  public void cancel() {
    request.getRestClient().cancel();
  }
}
