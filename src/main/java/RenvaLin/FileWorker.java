package RenvaLin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

/**
 * Writes the entries of a MessageLogger to its log file, one line each, appending. When a line
 * would take the file past maxFileSize bytes (0 or less: no limit) the file is rolled over: it
 * becomes name.1, an older name.1 becomes name.2 and so on; maxBackups is the most backups kept
 * (0: none, the file starts anew; less than 0: all).
 */
class FileWorker extends LogWorker {
  private final long maxFileSize;
  private final int maxBackups;
  private OutputStream out;
  private long size;

  FileWorker(String directory, String source, long maxFileSize, int maxBackups, Vector messages) {
    super(directory, source, messages);
    this.maxFileSize = maxFileSize;
    this.maxBackups = maxBackups;
  }

  @Override
  protected void write(LogEntry entry) throws Exception {
    byte[] line = (entry.text + System.lineSeparator()).getBytes(StandardCharsets.UTF_8);
    File file = new File(path());
    if (out == null) {
      File parent = file.getAbsoluteFile().getParentFile();
      if (parent != null) {
        parent.mkdirs();
      }
      size = file.length();
    }
    if (maxFileSize > 0 && size > 0 && size + line.length > maxFileSize) {
      idle();
      rollOver(file);
      size = 0;
    }
    if (out == null) {
      out = new FileOutputStream(file, true);
    }
    out.write(line);
    size += line.length;
  }

  private void rollOver(File file) {
    if (maxBackups == 0) {
      file.delete();
      return;
    }
    int last = 1;
    while (maxBackups < 0 ? new File(file.getPath() + "." + last).exists() : last < maxBackups) {
      last++;
    }
    new File(file.getPath() + "." + last).delete();
    for (int i = last - 1; i >= 1; i--) {
      new File(file.getPath() + "." + i).renameTo(new File(file.getPath() + "." + (i + 1)));
    }
    file.renameTo(new File(file.getPath() + ".1"));
  }

  @Override
  protected void idle() {
    if (out != null) {
      try {
        out.close();
      } catch (Exception e) {
        // nothing more can be done for the log
      }
      out = null;
    }
  }
}
