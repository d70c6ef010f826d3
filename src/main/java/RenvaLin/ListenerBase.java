package RenvaLin;

/**
 * The base of the adapters that turn the directory records of a remote file system (SFTP or FTP
 * style) into entries for the listener; an adapter forwards them only while it is ready.
 */
abstract class ListenerBase {
  protected final StorageConnection connection;
  protected EntryListener listener;

  protected ListenerBase(StorageConnection connection) {
    this.connection = connection;
  }

  public void setListener(EntryListener listener) {
    this.listener = listener;
  }

  /** Whether the listing this adapter serves is still going on. */
  protected abstract boolean isReady();
}
