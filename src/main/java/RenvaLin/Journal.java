package RenvaLin;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * The rollback journal of a store's file (RandomAccessFileStore): in a transaction the bytes a write
 * replaces are first copied to the journal file (its name), with the size the file had when the
 * transaction began; commit() forgets them. A store whose journal is left (the program stopped in
 * a transaction, or closed it without commit) is put back as it was when the journal is opened
 * again. With auto-commit a write outside a transaction is a transaction of its own. The copies
 * are compressed with the compressor when one is given; it must write deflate (LzCompressor).
 * Modes: DELETE removes the journal at commit, TRUNCATE empties it, OFF keeps none (no rollback).
 */
class Journal {
  public static final int DELETE = 0;
  public static final int TRUNCATE = 1;
  public static final int OFF = 2;
  private static final int MAGIC = 0x4A524E4C;

  private final RandomAccessFile file;
  private final CompressorBase compressor;
  private String name;
  private RandomAccessFile journal;
  private int mode = DELETE;
  private long size;
  private boolean inTransaction;
  private boolean autoCommit = true;
  private boolean readOnly;

  /** The journal of the file; a journal left by an unfinished transaction is rolled back first. */
  public Journal(RandomAccessFile file, CompressorBase compressor, String name) throws IOException {
    this.file = file;
    this.compressor = compressor;
    this.name = name;
    this.size = file.length();
    recover();
  }

  public void setMode(int mode) {
    this.mode = mode;
  }

  public void setSize(long size) {
    this.size = size;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setReadOnly(boolean readOnly) {
    this.readOnly = readOnly;
  }

  /** Auto-commit on: a transaction left open is committed. */
  public void setAutoCommit(boolean autoCommit) throws IOException {
    if (autoCommit && inTransaction) {
      commit();
    }
    this.autoCommit = autoCommit;
  }

  public boolean isActive() {
    return inTransaction;
  }

  /** Begins a transaction (the journal made with the file's size). */
  public void begin() throws IOException, CompressionException {
    if (readOnly) {
      throw new CompressionException(2, "The store is read-only.");
    }
    if (inTransaction) {
      throw new CompressionException(2, "A transaction is already open.");
    }
    if (mode != OFF) {
      journal = new RandomAccessFile(name, "rw");
      journal.setLength(0);
      journal.writeInt(MAGIC);
      journal.writeLong(size);
    }
    inTransaction = true;
  }

  /** Writes the bytes at the file's position (their old bytes kept in the journal first). */
  public void write(byte[] data, int offset, int length) throws IOException {
    boolean own = start();
    long position = file.getFilePointer();
    save(position, length);
    file.seek(position);
    file.write(data, offset, length);
    if (own) {
      commit();
    }
  }

  /** Writes the pieces of the batch, each at its position, in one transaction. */
  public void writeRecord(WriteBatch batch) throws IOException {
    boolean own = start();
    for (int i = 0; i < batch.getCount(); i++) {
      byte[] piece = batch.getData(i);
      save(batch.getPosition(i), piece.length);
      file.seek(batch.getPosition(i));
      file.write(piece);
    }
    if (own) {
      commit();
    }
  }

  /** Begins a transaction when none is open; whether this call began one that auto-commit ends. */
  private boolean start() throws IOException {
    if (readOnly) {
      throw new IOException("The store is read-only.");
    }
    if (inTransaction) {
      return false;
    }
    begin();
    return autoCommit;
  }

  /** Keeps the bytes of [position, position + length) that the file had when the transaction began. */
  private void save(long position, int length) throws IOException {
    if (journal == null) {
      return;
    }
    long end = Math.min(position + length, size);
    if (end <= position) {
      return;
    }
    byte[] old = new byte[(int) (end - position)];
    file.seek(position);
    file.readFully(old);
    byte[] stored = compressor == null ? old : compress(old);
    journal.seek(journal.length());
    journal.writeLong(position);
    journal.writeInt(old.length);
    journal.writeInt(stored.length);
    journal.write(stored);
    flushJournal();
  }

  private byte[] compress(byte[] data) throws IOException {
    compressor.reset();
    compressor.setInput(data, 0, data.length);
    compressor.finish();
    java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
    byte[] buffer = new byte[4096];
    while (!compressor.isFinished()) {
      int n = compressor.read(buffer, 0, buffer.length);
      if (n <= 0 && compressor.isFinished()) {
        break;
      }
      out.write(buffer, 0, Math.max(n, 0));
    }
    return out.toByteArray();
  }

  /** Forces the journal to the disk. */
  public void flushJournal() throws IOException {
    if (journal != null) {
      journal.getFD().sync();
    }
  }

  /** Forces the file to the disk. */
  public void sync() throws IOException {
    file.getFD().sync();
  }

  /** Ends the transaction: the file forced to the disk, the journal forgotten. */
  public void commit() throws IOException {
    if (!inTransaction) {
      return;
    }
    sync();
    size = file.length();
    end();
  }

  /** Undoes the writes of the transaction. */
  public void rollback() throws IOException {
    if (!inTransaction) {
      return;
    }
    if (journal != null) {
      flushJournal();
      journal.close();
      journal = null;
      recover();
    }
    inTransaction = false;
  }

  private void end() throws IOException {
    inTransaction = false;
    if (journal == null) {
      return;
    }
    if (mode == TRUNCATE) {
      journal.setLength(0);
      journal.close();
    } else {
      journal.close();
      new File(name).delete();
    }
    journal = null;
  }

  /** Puts back the bytes a journal left on the disk keeps, and the size, then forgets it. */
  private void recover() throws IOException {
    File f = name == null ? null : new File(name);
    if (f == null || !f.exists() || f.length() < 12) {
      return;
    }
    RandomAccessFile in = new RandomAccessFile(f, "r");
    try {
      if (in.readInt() != MAGIC) {
        return;
      }
      long original = in.readLong();
      List<Object[]> images = new ArrayList<Object[]>();
      while (in.getFilePointer() + 16 <= in.length()) {
        long position = in.readLong();
        int length = in.readInt();
        int storedLength = in.readInt();
        if (in.getFilePointer() + storedLength > in.length()) {
          break;
        }
        byte[] stored = new byte[storedLength];
        in.readFully(stored);
        images.add(new Object[] { position, length == storedLength && compressor == null ? stored : inflate(stored, length) });
      }
      for (int i = images.size() - 1; i >= 0; i--) {
        file.seek((Long) images.get(i)[0]);
        file.write((byte[]) images.get(i)[1]);
      }
      file.setLength(original);
      file.getFD().sync();
      size = original;
    } finally {
      in.close();
    }
    f.delete();
  }

  private static byte[] inflate(byte[] stored, int length) throws IOException {
    Inflater inflater = new Inflater(true);
    try {
      inflater.setInput(stored);
      byte[] out = new byte[length];
      int n = 0;
      while (n < length && !inflater.finished()) {
        int r = inflater.inflate(out, n, length - n);
        if (r == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
          break;
        }
        n += r;
      }
      if (n != length) {
        throw new CompressionException(2, "The journal holds a damaged record.");
      }
      return out;
    } catch (DataFormatException e) {
      throw new CompressionException(e, 2, "The journal holds a damaged record: " + e.getMessage());
    } finally {
      inflater.end();
    }
  }

  /** Closes the journal; a transaction left open stays in it, to be rolled back when the store opens again. */
  public void close() throws IOException {
    if (journal != null) {
      flushJournal();
      journal.close();
      journal = null;
    }
  }
}
