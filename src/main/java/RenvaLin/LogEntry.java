package RenvaLin;

/** A message queued by MessageLogger: its level and its text (prefix and timestamp included). */
class LogEntry {
  final int level;
  final String text;

  LogEntry(int level, String text) {
    this.level = level;
    this.text = text;
  }

  public int getLevel() {
    return level;
  }

  public String getText() {
    return text;
  }

  @Override
  public String toString() {
    return text;
  }
}
