package RenvaLin;

import java.util.HashSet;

/**
 * Folders for stores that only have keys (buckets): the listing of a folder keeps its direct
 * children, and the deeper keys below it show as one folder entry each.
 */
public class NodeStorage extends StorageWrapper {

  public NodeStorage(FileSystemSession inner) {
    super(inner, requestOf(inner));
  }

  @Override
  public FileList list(FileEntry2 dir) throws ProviderException {
    FileList all = super.list(dir);
    String prefix = dir.getPath();
    if (prefix.length() > 0 && !prefix.endsWith("/")) {
      prefix += "/";
    }
    FileList result = new FileList();
    HashSet<String> folders = new HashSet<String>();
    for (FileEntry2 e : all) {
      String path = e.getPath();
      String rest = path.startsWith(prefix) ? path.substring(prefix.length()) : path;
      int slash = rest.indexOf('/');
      if (slash < 0 || slash == rest.length() - 1) {
        result.add(e);
        if (slash >= 0) {
          folders.add(rest.substring(0, slash));
        }
      } else {
        String folder = rest.substring(0, slash);
        if (folders.add(folder)) {
          result.add(new FileEntry2(e.getStorageType(), prefix + folder + "/", folder, false, -1L));
        }
      }
    }
    return result;
  }
}
