package RenvaLin;

import java.io.IOException;

/**
 * A store of bytes in a file written in transactions (RandomAccessFileStore): writes between
 * begin() and commit() are kept or undone together.
 */
interface RecordStore {
  void setAutoCommit(boolean autoCommit) throws IOException;

  void setReadOnly(boolean readOnly);

  void close() throws IOException;

  /** Cuts the store to the size set by truncate (if any), then writes the pieces of the batch. */
  void truncateAndWrite(WriteBatch batch) throws IOException;

  /** Writes length bytes of data from offset at the store's position. */
  void write(byte[] data, int offset, int length) throws IOException;

  /** The journal mode: Journal.DELETE, TRUNCATE or OFF. */
  void setMode(int mode);

  void begin() throws IOException, CompressionException;

  void commit() throws IOException;

  /** The file name of the journal. */
  void setName(String name);

  /** The size of the store as of its last commit (what a rollback cuts it back to). */
  void setSize(long size);
}
