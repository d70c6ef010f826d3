package RenvaLin;

/** An entry of an id-based store (Google Drive): its id, its name, whether it is a folder, its size and date. */
public class FileEntry {
  private String id = "";
  private String name = "";
  private boolean folder;
  private long size;
  private String modified = "";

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
