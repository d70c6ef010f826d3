package RenvaLin;

/**
 * Links the session to the cancellation of the request: once the request's
 * CancellationToken is cancelled, the transfer in progress stops and no new call starts.
 */
public class ChainedStorage extends StorageWrapper {
  private final StorageContext context;

  public ChainedStorage(FileSystemSession inner, StorageRequest request, StorageContext context) {
    super(inner, request);
    this.context = context;
  }

  private void check() throws ProviderException {
    CancellationToken token = request == null ? null : request.getCancellation();
    if (token != null && token.isCancelled()) {
      if (context != null) {
        context.cancel();
      }
      inner.cancel();
      throw new ProviderException("500", "The request was cancelled.");
    }
  }

  @Override
  public FileList list(FileEntry2 dir) throws ProviderException {
    check();
    return super.list(dir);
  }

  @Override
  public void download(FileEntry2 file) throws ProviderException {
    check();
    super.download(file);
    check();
  }

  @Override
  public void upload(FileEntry2 target) throws ProviderException {
    check();
    super.upload(target);
  }

  @Override
  public void cancel() {
    if (context != null) {
      context.cancel();
    }
    super.cancel();
  }
}
