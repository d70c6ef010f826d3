package RenvaLin;

/**
 * Traces the calls of a session and their time on standard output, when
 * StorageConnection.debugEnabled is set.
 */
public class DebugStorage extends StorageWrapper {
  private final String storageName;

  public DebugStorage(FileSystemSession inner, FileSystemSession storage) {
    super(inner, requestOf(inner));
    this.storageName = storage == null ? "storage" : storage.getClass().getSimpleName();
  }

  private void trace(String call, FileEntry2 entry, long start, Exception error) {
    StorageConnection.debugLog(storageName + "." + call + "(" + (entry == null ? "" : entry.getPath()) + ") "
        + (System.currentTimeMillis() - start) + " ms" + (error == null ? "" : " failed: " + StringUtil.getMessage(error)));
  }

  @Override
  public FileList list(FileEntry2 dir) throws ProviderException {
    long start = System.currentTimeMillis();
    try {
      FileList result = super.list(dir);
      trace("list", dir, start, null);
      return result;
    } catch (ProviderException e) {
      trace("list", dir, start, e);
      throw e;
    }
  }

  @Override
  public void download(FileEntry2 file) throws ProviderException {
    long start = System.currentTimeMillis();
    try {
      super.download(file);
      trace("download", file, start, null);
    } catch (ProviderException e) {
      trace("download", file, start, e);
      throw e;
    }
  }
}
