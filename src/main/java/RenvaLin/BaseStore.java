package RenvaLin;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * The file of a store (RandomAccessFileStore) and its header: the first HEADER_SIZE bytes hold the
 * marker RAFS and the journal mode the store was made with; a new (empty) file is given them. The
 * data follows; size is the length of the file as of the last commit.
 */
abstract class BaseStore implements RecordStore {
  public static final int MAGIC = 0x52414653;
  public static final int HEADER_SIZE = 8;

  protected final StoreOptions options;
  protected String fileName;
  protected String journalName;
  /** The file of the store. */
  protected RandomAccessSource store;
  protected int mode;
  protected long size;
  /** The size the next truncateAndWrite cuts the store to (0: none). */
  protected long pendingSize;

  protected BaseStore(StoreOptions options) {
    this.options = options == null ? new StoreOptions() : options;
    this.mode = this.options.journalMode;
  }

  /** Reads the header (writes it to an empty file) and the size of the store. */
  protected void readHeader() throws IOException {
    RandomAccessFile f = store.getFile();
    if (f.length() == 0) {
      f.seek(0);
      f.writeInt(MAGIC);
      f.writeInt(mode);
      f.getFD().sync();
    } else {
      f.seek(0);
      if (f.length() < HEADER_SIZE || f.readInt() != MAGIC) {
        throw new CompressionException(2, "The file " + fileName + " is not a store.");
      }
      mode = f.readInt();
    }
    size = f.length();
    f.seek(HEADER_SIZE);
  }

  /** Cuts the store to the size (not below its header) with the next truncateAndWrite. */
  public void truncate(long newSize) {
    pendingSize = Math.max(newSize, HEADER_SIZE);
  }

  public long getSize() throws IOException {
    return store.length();
  }

  @Override
  public void close() throws IOException {
    store.close();
  }
}
