package RenvaLin;

/**
 * Gives the storage clean paths: forward slashes, no doubled separators, and the path of
 * the request for an entry without one.
 */
public class PathStorage extends StorageWrapper {

  public PathStorage(FileSystemSession inner, StorageRequest request) {
    super(inner, request);
  }

  public PathStorage(FileSystemSession inner) {
    super(inner, null);
  }

  static String cleanPath(String path) {
    String p = path == null ? "" : path.replace('\\', '/');
    int scheme = p.indexOf("://");
    String head = scheme < 0 ? "" : p.substring(0, scheme + 3);
    p = p.substring(head.length());
    while (p.contains("//")) {
      p = p.replace("//", "/");
    }
    return head + p;
  }

  protected FileEntry2 resolve(FileEntry2 entry) {
    String path = entry.getPath();
    if (StringUtil.isEmpty(path) && request != null) {
      path = request.getPath();
    }
    String clean = cleanPath(path);
    if (clean.equals(entry.getPath())) {
      return entry;
    }
    FileEntry2 e = new FileEntry2(entry.getStorageType(), clean, null, entry.isFile(), entry.getLastModified(), entry.getCreated());
    e.getExtraInfo().putAll(entry.getExtraInfo());
    return e;
  }

  @Override
  public FileList list(FileEntry2 dir) throws ProviderException {
    return super.list(resolve(dir));
  }

  @Override
  public void download(FileEntry2 file) throws ProviderException {
    super.download(resolve(file));
  }

  @Override
  public void upload(FileEntry2 target) throws ProviderException {
    super.upload(resolve(target));
  }
}
