package RenvaLin;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The BZip2 coder task (method 0x040202), on Apache Commons Compress. */
public class CompressionTaskTest {
  @TempDir
  File dir;

  @Test
  public void bzip2TaskRoundTripsAndWritesStandardBzip2() throws Exception {
    byte[] data = CompressionTest.sample();
    ByteArrayOutputStream packed = new ByteArrayOutputStream();
    CompressionTask compress = new CompressionTask(true);
    compress.setInputPort(0, new TaskInput(new ByteArrayInputStream(data)));
    compress.setOutputPort(0, new TaskOutput(packed));
    compress.execute();
    byte[] bz = packed.toByteArray();
    assertEquals("BZh9", new String(bz, 0, 4));
    assertTrue(bz.length < data.length / 2);

    ByteArrayOutputStream unpacked = new ByteArrayOutputStream();
    CompressionTask decompress = new CompressionTask(false);
    decompress.setInputPort(0, new TaskInput(new ByteArrayInputStream(bz)));
    decompress.setOutputPort(0, new TaskOutput(unpacked));
    decompress.execute();
    assertArrayEquals(data, unpacked.toByteArray());

    // the bzip2 tool reads it, where installed
    if (new File("/usr/bin/bzip2").canExecute()) {
      File f = new File(dir, "data.bz2");
      Files.write(f.toPath(), bz);
      Process p = new ProcessBuilder("/usr/bin/bzip2", "-dc", f.getPath()).start();
      byte[] out = p.getInputStream().readAllBytes();
      assertEquals(0, p.waitFor());
      assertArrayEquals(data, out);
    }

    // not bzip2 data
    CompressionTask bad = new CompressionTask(false);
    bad.setInputPort(0, new TaskInput(new ByteArrayInputStream("not bzip2".getBytes())));
    bad.setOutputPort(0, new TaskOutput(new ByteArrayOutputStream()));
    assertEquals(102, assertThrows(CompressionException.class, bad::execute).getCode());
  }
}
