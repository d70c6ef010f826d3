package RenvaLin;

/**
 * The outer layer of every session: calls are serialized, close() runs once, and a closed
 * session refuses new calls.
 */
public class StorageDecorator extends StorageWrapper {
  private boolean closed;

  private StorageDecorator(FileSystemSession inner) {
    super(inner, requestOf(inner));
  }

  public static FileSystemSession wrap(FileSystemSession session) {
    return session instanceof StorageDecorator ? session : new StorageDecorator(session);
  }

  private void checkOpen() throws ProviderException {
    if (closed) {
      throw new ProviderException("500", "The storage session is closed.");
    }
  }

  @Override
  public synchronized FileList list(FileEntry2 dir) throws ProviderException {
    checkOpen();
    return super.list(dir);
  }

  @Override
  public synchronized void download(FileEntry2 file) throws ProviderException {
    checkOpen();
    super.download(file);
  }

  @Override
  public synchronized void upload(FileEntry2 target) throws ProviderException {
    checkOpen();
    super.upload(target);
  }

  @Override
  public void cancel() {
    super.cancel();
  }

  @Override
  public synchronized void close() {
    if (!closed) {
      closed = true;
      super.close();
    }
  }
}
