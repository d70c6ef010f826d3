/*
 * Tracing contract with many overloads: messages by level alone, by source and numeric code, or by
 * category and source with optional detail and extra text. Some forms carry byte data or flag
 * arrays, and there are debug, info, warning and error forms keyed by level.
 */
package RenvaLin;

public interface TraceSink {
    void trace(String category, String source, String message, int code, String detail);

    void trace(int level, String message);

    void trace(String source, int code, String message);

    void debug(int level, String message);

    void info(int level, String message);

    void trace(int level, String source, int code, String message, String detail, byte[] data);

    void trace(String category, String source, String message);

    void trace(int level, String source, String message);

    void trace(int level, String source, int code, String message);

    void debug(int level, String source, int code, String message);

    void trace(int level, String source, int code, String message, boolean[] flags);

    void warning(int level, String message);

    void error(int level, String message);

    void trace(byte[] data, String category, String source, String message, boolean[] flags);

    void trace(String message);

    void trace(String category, String source, String message, String detail, String extra);
}
