/*
 * Output contract for leveled messages, and for category and source messages with either text
 * detail or byte detail.
 */
package RenvaLin;

public interface ResultWriter2 {
    void write(int level, String message);

    void write(String category, String source, String message, String detail);

    void write(String category, String source, String message, byte[] data);
}
