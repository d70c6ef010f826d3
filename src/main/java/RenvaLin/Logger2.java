package RenvaLin;

/** Where a loader reports the errors it recovers from: a log file of the connection, or standard error. */
public class Logger2 {
  private final LogWriter log;

  public Logger2(LogWriter log) {
    this.log = log;
  }

  public void error(String message, Exception ex) {
    String text = message + ": " + StringUtil.getMessage(ex);
    if (log != null) {
      log.log(1, "error", text);
    } else {
      System.err.println(text);
    }
  }
}
