package RenvaLin;

/**
 * Dropbox (dropbox://folder/book.xlsx) through the API v2 with an OAuth access token: folders are
 * listed by DropboxFolderLister (files/list_folder and its continue pages), files downloaded with
 * files/download.
 */
public class DropboxStorage implements FileSystemSession {
  private final StorageRequest request;
  private final StorageContext context;
  private HttpTransfer transfer;

  public DropboxStorage(StorageRequest request, StorageContext context) {
    this.request = request;
    this.context = context;
  }

  public static StorageType[] supportedTypes() {
    return new StorageType[] { StorageType.DROPBOX };
  }

  @Override
  public FileList list(FileEntry2 dir) throws ProviderException {
    return new DropboxFolderLister().listFolder(request, dir.getPath());
  }

  @Override
  public void download(FileEntry2 file) throws ProviderException {
    HttpRequestConfig config = DropboxRequests.create(request, true);
    String path = PathStorage.cleanPath("/" + file.getPath());
    config.setUrl(DropboxRequests.CONTENT_URL + "/files/download");
    config.setHeader("Dropbox-API-Arg", new JsonBuilder().put("/json/path", path, FieldType.STRING).toString());
    transfer = new HttpTransfer(config);
    transfer.setCallback(context);
    HttpCaller.call(request, transfer, "POST");
  }

  @Override
  public void cancel() {
    if (transfer != null) {
      transfer.cancel();
    }
  }

  @Override
  public void close() {
    if (transfer != null) {
      transfer.close();
    }
  }
}
