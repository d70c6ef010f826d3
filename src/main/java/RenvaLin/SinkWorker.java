package RenvaLin;

import java.util.Vector;

/**
 * The worker of a MessageLogger in mode 5: hands each entry to the application's MessageSink
 * (onMessage(level, text)) instead of writing it; without a sink the entries are dropped.
 */
class SinkWorker extends LogWorker {
  private final MessageSink sink;

  SinkWorker(String directory, String source, Vector messages, MessageSink sink) {
    super(directory, source, messages);
    this.sink = sink;
  }

  @Override
  protected void write(LogEntry entry) {
    if (sink != null) {
      sink.onMessage(entry.level, entry.text);
    }
  }
}
