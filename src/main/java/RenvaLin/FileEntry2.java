package RenvaLin;

import java.util.Hashtable;

/**
 * A file or folder on a storage: its full path on the storage, its name, whether it is a
 * file, its dates, and the storage's own details about it (drive and item ids...).
 */
public class FileEntry2 {
  private final StorageType storageType;
  private final String path;
  private final String name;
  private final boolean file;
  private long lastModified = -1L;
  private long created = -1L;
  private long size = -1L;
  private Hashtable<String, String> extraInfo = new Hashtable<String, String>();

  public FileEntry2(StorageType storageType, String path) {
    this(storageType, path, null, !isFolderPath(path), -1L, -1L);
  }

  public FileEntry2(StorageType storageType, String path, boolean isFile, Hashtable extraInfo) {
    this(storageType, path, null, isFile, -1L, -1L);
    if (extraInfo != null) {
      for (Object key : extraInfo.keySet()) {
        Object value = extraInfo.get(key);
        if (value != null) {
          this.extraInfo.put(key.toString(), value.toString());
        }
      }
    }
  }

  public FileEntry2(StorageType storageType, String path, String name, boolean isFile) {
    this(storageType, path, name, isFile, -1L, -1L);
  }

  public FileEntry2(StorageType storageType, String path, String name, boolean isFile, long lastModified) {
    this(storageType, path, name, isFile, lastModified, -1L);
  }

  public FileEntry2(StorageType storageType, String path, String name, boolean isFile, long lastModified, long created) {
    this.storageType = storageType;
    this.path = path == null ? "" : path;
    this.name = StringUtil.isEmpty(name) ? nameOf(this.path) : name.replaceAll("[/\\\\]+$", "");
    this.file = isFile;
    this.lastModified = lastModified;
    this.created = created;
  }

  private static boolean isFolderPath(String path) {
    return path == null || path.length() == 0 || path.endsWith("/") || path.endsWith("\\");
  }

  /** The last segment of a path, without a trailing separator. */
  static String nameOf(String path) {
    String p = path;
    while (p.length() > 0 && (p.endsWith("/") || p.endsWith("\\"))) {
      p = p.substring(0, p.length() - 1);
    }
    int i = Math.max(p.lastIndexOf('/'), p.lastIndexOf('\\'));
    return i < 0 ? p : p.substring(i + 1);
  }

  public StorageType getStorageType() {
    return storageType;
  }

  public String getPath() {
    return path;
  }

  public String getName() {
    return name;
  }

  /** The folder holding the entry, with its trailing separator ("" at the top). */
  public String getDirectory() {
    String p = path;
    while (p.length() > 0 && (p.endsWith("/") || p.endsWith("\\"))) {
      p = p.substring(0, p.length() - 1);
    }
    int i = Math.max(p.lastIndexOf('/'), p.lastIndexOf('\\'));
    return i < 0 ? "" : p.substring(0, i + 1);
  }

  public boolean isFile() {
    return file;
  }

  public boolean isDirectory() {
    return !file;
  }

  public long getLastModified() {
    return lastModified;
  }

  public long getCreated() {
    return created;
  }

  public long getSize() {
    return size;
  }

  public void setSize(long size) {
    this.size = size;
  }

  public Hashtable<String, String> getExtraInfo() {
    return extraInfo;
  }

  public String getExtraInfo(String key) {
    return key == null ? null : extraInfo.get(key);
  }

  public void putExtraInfo(String key, String value) {
    if (value == null) {
      extraInfo.remove(key);
    } else {
      extraInfo.put(key, value);
    }
  }

  @Override
  public String toString() {
    return path;
  }
}
