package RenvaLin;

/** The categories log lines are written under (LogWriter.log), per connection. */
public enum LogSources {
  DEFAULT("Cache"), EXECUTION("Exec"), METADATA("Meta");

  private final String category;

  LogSources(String category) {
    this.category = category;
  }

  /** The category for the connection of the given id: "Cache" or "conn1/Cache". */
  public String forName(String connectionName) {
    return StringUtil.isEmpty(connectionName) ? category : connectionName + "/" + category;
  }
}
