package RenvaLin;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

/**
 * Writes the entries of a MessageLogger to its log file through a buffer kept open while entries
 * come: lines reach the file when the buffer fills, on flush(), and when the queue has been idle.
 */
class BufferedWorker extends LogWorker {
  private Writer out;

  BufferedWorker(String directory, String source, Vector messages) {
    super(directory, source, messages);
  }

  @Override
  protected void write(LogEntry entry) throws Exception {
    if (out == null) {
      out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(path(), true), StandardCharsets.UTF_8), 65536);
    }
    out.write(entry.text);
    out.write(System.lineSeparator());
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
