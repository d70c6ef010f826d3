package RenvaLin;

import java.util.Vector;

/**
 * The thread of a MessageLogger that writes out its queue of LogEntry objects. It waits on the
 * queue (MessageLogger notifies it when it adds an entry), writes what is queued, and ends after
 * IDLE_MILLIS without entries; the logger starts a new thread for the next entry. Everything
 * happens under the queue's lock, so entries are written once and in order; flush() writes the
 * queue at once in the calling thread.
 */
abstract class LogWorker implements Runnable {
  static final long IDLE_MILLIS = 200;

  protected final String directory;
  protected final String source;
  protected final Vector messages;

  protected LogWorker(String directory, String source, Vector messages) {
    this.directory = directory;
    this.source = source;
    this.messages = messages;
  }

  public void run() {
    synchronized (messages) {
      while (true) {
        if (messages.isEmpty()) {
          try {
            messages.wait(IDLE_MILLIS);
          } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
          }
          if (messages.isEmpty()) {
            idle();
            return;
          }
        }
        drain();
      }
    }
  }

  /** Writes what is queued and pushes it out to its destination. */
  public void flush() {
    synchronized (messages) {
      drain();
      idle();
    }
  }

  private void drain() {
    while (!messages.isEmpty()) {
      LogEntry entry = (LogEntry) messages.remove(0);
      try {
        write(entry);
      } catch (Exception e) {
        // a log that cannot be written must not stop the program; the entry is lost
      }
    }
  }

  /** The path of the log file: the source in the directory, or the source alone. */
  protected String path() {
    return StringUtil.isEmpty(directory) ? source : PathUtil.joinPath(directory, source);
  }

  protected abstract void write(LogEntry entry) throws Exception;

  /** Called when the queue is empty: push out buffered output, release what is open. */
  protected void idle() {
  }
}
