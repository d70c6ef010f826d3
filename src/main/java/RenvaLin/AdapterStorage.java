package RenvaLin;

/**
 * Lists the subfolders too when the request asks for IncludeSubdirectories: their files are
 * added to the listing of the folder.
 */
public class AdapterStorage extends StorageWrapper {

  public AdapterStorage(FileSystemSession inner, StorageRequest request) {
    super(inner, request);
  }

  private boolean recursive() {
    try {
      return request != null && request.getBooleanProperty("IncludeSubdirectories", false);
    } catch (ProviderException e) {
      return false;
    }
  }

  @Override
  public FileList list(FileEntry2 dir) throws ProviderException {
    FileList result = super.list(dir);
    if (!recursive()) {
      return result;
    }
    FileList all = new FileList();
    addTree(result, all, 0);
    return all;
  }

  private void addTree(FileList level, FileList all, int depth) throws ProviderException {
    for (FileEntry2 e : level) {
      all.add(e);
      if (e.isDirectory() && depth < 64) {
        addTree(super.list(e), all, depth + 1);
      }
    }
  }
}
