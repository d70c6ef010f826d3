/*
 * Callbacks for reporting messages in several shapes: a code with text, a counted message, flag
 * bits over a range, key-value pairs, plain text, three strings or keyed arguments.
 */
package RenvaLin;

public interface MessageWriter {
    void reportCode(int code, String message);

    void reportCounted(String message, int count);

    void reportFlags(long value, int offset, int length, boolean[] flags);

    void reportPair(String key, String value);

    void reportText(String text);

    void reportTriple(String first, String second, String third);

    void reportWithArgs(String key, String message, String[] args);
}
