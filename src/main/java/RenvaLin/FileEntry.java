package RenvaLin;

/**
 * An entry of a remote store: its id (in an id-based store such as Google Drive), its name (an
 * object's key in a bucket), whether it is a folder, its size and date.
 */
public class FileEntry {
  private String id = "";
  private String name = "";
  private boolean folder;
  private long size;
  private String modified = "";

  public FileEntry() {
  }

  public FileEntry(String name, long size, String modified) {
    setName(name);
    this.size = size;
    setModified(modified);
  }

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id == null ? "" : id;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name == null ? "" : name;
  }

  public boolean isFolder() {
    return folder;
  }

  public void setFolder(boolean folder) {
    this.folder = folder;
  }

  public long getSize() {
    return size;
  }

  public void setSize(long size) {
    this.size = size;
  }

  public String getModified() {
    return modified;
  }

  public void setModified(String modified) {
    this.modified = modified == null ? "" : modified;
  }
}
