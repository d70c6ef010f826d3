package RenvaLin;

/**
 * The logs of the provider by name: the log file of the name (LogWriter).
 */
final class LoggerFactory {
  private LoggerFactory() {
  }

  public static LogWriter getLogger(String name) {
    return LogWriter.getLogger(name);
  }
}
