package RenvaLin;

/** A file or folder listed by a FileProvider: its name, full path, type ("file", "dir" or "unknown"), size and modification time. */
public class FileInfo2 {
  public String name;
  public String path;
  public String type;
  public long size;
  public long lastModified;
  /** The modification time as text, in the sortable format (yyyy-MM-ddTHH:mm:ss). */
  public String modifiedText;
}
