/*
 * Callback for leveled messages, flagged data ranges at an offset, and plain text.
 */
package RenvaLin;

public interface ByteSink2 {
    void onMessage(int level, String message);

    void onData(long offset, int start, int count, boolean[] flags);

    void onText(String message);
}
