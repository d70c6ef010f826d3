package RenvaLin;

import java.io.PrintStream;
import java.util.Vector;

/**
 * Writes the entries of a MessageLogger to the console: standard error when the source is
 * "STDERR", else standard output (the directory is not used).
 */
class ConsoleWorker extends LogWorker {
  ConsoleWorker(String directory, String source, Vector messages) {
    super(directory, source, messages);
  }

  private PrintStream stream() {
    return "STDERR".equalsIgnoreCase(source) ? System.err : System.out;
  }

  @Override
  protected void write(LogEntry entry) {
    stream().println(entry.text);
  }

  @Override
  protected void idle() {
    stream().flush();
  }
}
