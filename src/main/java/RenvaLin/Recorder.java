/*
 * Declares twelve logging callbacks, covering single values, key-value pairs, string lists and
 * coded messages, the warn, info, error, fatal and trace levels, and flush.
 */
package RenvaLin;

public interface Recorder {
    void logValue(String name, String value);

    void logPair(String key, String value);

    void logList(String name, String[] values);

    void logRequest(String first, String second, String third, boolean flag);

    void logCode(int code, String message);

    void warn(String message);

    void info(String message);

    void logEntry(String first, String second, String third, boolean flag);

    void error(String message);

    void fatal(String message);

    void trace(String message);

    void flush(String message);
}
