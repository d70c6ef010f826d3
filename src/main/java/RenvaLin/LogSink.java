package RenvaLin;

/**
 * Allows a listener to receive log information.
 */
public interface LogSink {
  /**
   * Logs a debugging message.
   */
  public void debug(String message);

  /**
   * Logs an informational message.
   */
  public void info(String message);

  /**
   * Logs a warning.
   */
  public void warn(String message);

  /**
   * Logs an error.
   */
  public void error(String message);
}
