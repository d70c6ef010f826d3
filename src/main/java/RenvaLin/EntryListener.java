package RenvaLin;

/** Takes the entries of a directory listing: the path or name, whether it is a folder, its date or size, and two details. */
public interface EntryListener {
  void addEntry(String path, boolean isDirectory, long value, String info, String extra);
}
