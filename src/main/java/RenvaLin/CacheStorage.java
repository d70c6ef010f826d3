package RenvaLin;

import java.util.Hashtable;

/**
 * Keeps the listing of each folder for the life of the session, so that finding a file
 * and listing its folder again do not ask the server twice.
 */
public class CacheStorage extends StorageWrapper {
  private final boolean enabled;
  private final Hashtable<String, FileList> listings = new Hashtable<String, FileList>();

  public CacheStorage(FileSystemSession inner, StorageRequest request) {
    this(inner, request, true);
  }

  public CacheStorage(FileSystemSession inner, StorageRequest request, boolean enabled) {
    super(inner, request);
    this.enabled = enabled;
  }

  @Override
  public FileList list(FileEntry2 dir) throws ProviderException {
    if (!enabled) {
      return super.list(dir);
    }
    String key = dir.getPath();
    FileList cached = listings.get(key);
    if (cached == null) {
      cached = super.list(dir);
      listings.put(key, cached);
    }
    FileList copy = new FileList();
    copy.addAll(cached);
    return copy;
  }

  @Override
  public void reset() {
    listings.clear();
    super.reset();
  }
}
