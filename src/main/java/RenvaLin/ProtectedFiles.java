package RenvaLin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Writes files whose readers must never see them half written (licence and settings files): the
 * text goes to a temporary file beside the target, which then replaces the target, and is given
 * the access asked for.
 */
public final class ProtectedFiles {
  /** Access as the platform gives new files. */
  public static final int ACCESS_DEFAULT = 0;
  /** Read-only for everyone. */
  public static final int ACCESS_READ_ONLY = 1;
  /** Readable and writable by the owner only. */
  public static final int ACCESS_OWNER_ONLY = 2;

  private ProtectedFiles() {
  }

  /**
   * Writes the text to the file in the encoding; with append, after what the file holds. access is
   * one of the ACCESS_ values.
   */
  public static void writeTextFile(FileEncoding encoding, String text, String path, int access, boolean append)
      throws IOException {
    File target = new File(path).getAbsoluteFile();
    File dir = target.getParentFile();
    if (dir == null || !dir.isDirectory()) {
      throw new IOException("The folder of " + path + " does not exist.");
    }
    File temp = File.createTempFile(target.getName(), ".tmp", dir);
    try {
      try (FileOutputStream out = new FileOutputStream(temp)) {
        if (append && target.isFile()) {
          out.write(Files.readAllBytes(target.toPath()));
        }
        out.write(encoding.encode(text));
        out.getFD().sync();
      }
      setAccess(temp, access);
      try {
        Files.move(temp.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
      } catch (AtomicMoveNotSupportedException e) {
        Files.move(temp.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
      }
    } finally {
      temp.delete();
    }
  }

  private static void setAccess(File f, int access) {
    if (access == ACCESS_OWNER_ONLY) {
      f.setReadable(false, false);
      f.setWritable(false, false);
      f.setReadable(true, true);
      f.setWritable(true, true);
    } else if (access == ACCESS_READ_ONLY) {
      f.setReadable(true, false);
      f.setWritable(false, false);
    }
  }
}
