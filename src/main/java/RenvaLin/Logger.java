/*
 * Logging contract covering plain messages, leveled messages, and messages tagged by category and
 * source with optional detail or a numeric code. It also has warn and error forms, one full form
 * that adds level, code, line and flags, and flush.
 */
package RenvaLin;

public interface Logger {
    void flush();

    void log(String message);

    void log(int level, String message);

    void log(String source, String message);

    void log(String category, String source, String message);

    void log(String category, String source, String message, String detail);

    void warn(String category, String source, String message);

    void warn(String category, String source, String message, String detail);

    void log(int level, String category, int code, String source, int line, String message, String detail, int flags);

    void error(String category, String source, String message);

    void log(String category, String source, int code, String message);

    void warn(String category, String source, int code, String message);
}
