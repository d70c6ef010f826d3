package RenvaLin;

/**
 * Receives the log lines of a component that logs at a level (1 info, 2 verbose, 3 debug) and by
 * category. (LogSink is the debug/info/warn/error listener.)
 */
public interface LogSink2 {
    int getLogLevel();

    boolean isEnabled();

    void log(int level, String message, String category);
}
