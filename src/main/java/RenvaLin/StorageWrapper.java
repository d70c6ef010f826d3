package RenvaLin;

/**
 * Forwards the calls of a session to the storage it wraps, turning unexpected runtime
 * failures of the storage into ProviderExceptions that name the storage. The other
 * decorators of StorageProviderFactory extend it.
 */
public class StorageWrapper implements FileSystemSession {
  protected final FileSystemSession inner;
  protected final StorageRequest request;

  public StorageWrapper(FileSystemSession inner, StorageRequest request) {
    this.inner = inner;
    this.request = request;
  }

  /** The request of a wrapped session, or null for a storage that is not wrapped. */
  static StorageRequest requestOf(FileSystemSession session) {
    return session instanceof StorageWrapper ? ((StorageWrapper) session).request : null;
  }

  protected ProviderException failure(RuntimeException e) {
    String storage = request == null || request.getStorageType() == null ? "storage" : UriSchemes.getName(request.getStorageType());
    return new ProviderException("500", "The " + (StringUtil.isEmpty(storage) ? "storage" : storage) + " request failed: " + StringUtil.getMessage(e), e);
  }

  @Override
  public FileList list(FileEntry2 dir) throws ProviderException {
    try {
      return inner.list(dir);
    } catch (RuntimeException e) {
      throw failure(e);
    }
  }

  @Override
  public void download(FileEntry2 file) throws ProviderException {
    try {
      inner.download(file);
    } catch (RuntimeException e) {
      throw failure(e);
    }
  }

  @Override
  public void upload(FileEntry2 target) throws ProviderException {
    try {
      inner.upload(target);
    } catch (RuntimeException e) {
      throw failure(e);
    }
  }

  @Override
  public void cancel() {
    inner.cancel();
  }

  @Override
  public void reset() {
    inner.reset();
  }

  @Override
  public void close() {
    inner.close();
  }
}
