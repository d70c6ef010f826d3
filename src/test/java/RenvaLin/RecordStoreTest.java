package RenvaLin;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The journaled store (RandomAccessFileStore): what a transaction writes is kept at commit and put
 * back when the store is opened after a transaction left unfinished; the journal's copies are
 * deflated by the compressor given.
 */
public class RecordStoreTest {
  @TempDir
  File dir;

  private static String text(File f, int from, int length) throws Exception {
    return new String(Files.readAllBytes(f.toPath()), from, length, "UTF-8");
  }

  @Test
  void transactionsAreKeptOrRolledBack() throws Exception {
    File f = new File(dir, "store.bin");
    assertTrue(f.createNewFile());
    String journal = new File(dir, "store.bin-journal").getPath();
    RandomAccessFileStore store = new RandomAccessFileStore(f.getPath(), new LzCompressor(), journal, new StoreOptions());
    store.truncateAndWrite(new WriteBatch().add(8, "hello world hello world".getBytes("UTF-8")));
    store.close();
    assertEquals("hello world hello world", text(f, 8, 23));
    assertFalse(new File(journal).exists(), "auto-commit removes the journal");

    store = new RandomAccessFileStore(f.getPath(), new LzCompressor(), journal, new StoreOptions());
    store.setAutoCommit(false);
    store.begin();
    store.truncateAndWrite(new WriteBatch().add(8, "HELLO".getBytes("UTF-8")).add(40, "tail".getBytes("UTF-8")));
    store.flushJournal();
    store.close();
    assertEquals("HELLO", text(f, 8, 5));
    assertTrue(new File(journal).exists());
    store = new RandomAccessFileStore(f.getPath(), null, journal, new StoreOptions());
    assertEquals("hello world hello world", text(f, 8, 23), "the unfinished transaction is rolled back");
    assertEquals(31, f.length());

    store.setAutoCommit(false);
    store.begin();
    store.write("HELLO".getBytes("UTF-8"), 0, 5);
    store.commit();
    store.truncate(13);
    store.truncateAndWrite(new WriteBatch());
    store.close();
    assertEquals("HELLO", text(f, 8, 5));
    assertEquals(13, f.length());

    File other = new File(dir, "other.bin");
    Files.write(other.toPath(), "not a store".getBytes("UTF-8"));
    assertThrows(CompressionException.class, () -> new RandomAccessFileStore(other.getPath(), null, journal, new StoreOptions()));
    assertThrows(java.io.IOException.class, () -> new RandomAccessFileStore(new File(dir, "none").getPath(), null, journal, null));
  }
}
