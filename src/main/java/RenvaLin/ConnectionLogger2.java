package RenvaLin;

import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The log of a provider of an outside database: lines up to the verbosity go to the log
 * file (the driver connection's Logfile; none: not logged), errors always.
 */
public class ConnectionLogger2 implements ConnectionLogger, LogSink {
  private final JdbcProvider provider;
  private final String target;
  private final int verbosity;
  private final int errorLevel;

  public ConnectionLogger2(JdbcProvider provider, String target, int verbosity, int errorLevel) {
    this.provider = provider;
    this.target = target;
    this.verbosity = verbosity;
    this.errorLevel = errorLevel;
  }

  @Override
  public void log(int level, String message) {
    if (level > verbosity || StringUtil.isEmpty(target)) {
      return;
    }
    synchronized (ConnectionLogger2.class) {
      try (PrintWriter out = new PrintWriter(new FileWriter(target, true))) {
        out.println(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").format(new Date()) + "\t"
            + (provider == null ? "" : provider.getSourceName()) + "\t" + level + "\t" + message);
      } catch (Exception e) {
        // the log cannot be written: nothing else to tell
      }
    }
  }

  @Override
  public void error(String message) {
    log(Math.min(errorLevel, 1), message);
  }

  @Override
  public void warn(String message) {
    log(errorLevel, message);
  }

  @Override
  public void info(String message) {
    log(2, message);
  }

  @Override
  public void debug(String message) {
    log(4, message);
  }

  @Override
  public void trace(String message) {
    log(5, message);
  }

  @Override
  public void open() {
  }

  @Override
  public void close() {
  }
}
