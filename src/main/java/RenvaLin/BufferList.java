package RenvaLin;

import java.nio.charset.StandardCharsets;

/**
 * A mutable buffer that holds text or bytes.
 * <p>
 * Bytes are kept one per char (0-255), so binary data put in comes back out
 * unchanged from getBytes(); text keeps every char and getBytes() encodes it
 * as UTF-8 when it holds chars above 255.
 */
public class BufferList {
    private StringBuilder data = new StringBuilder();

    public BufferList() {
    }

    public BufferList(String text) {
        set(text);
    }

    /** Compares two strings, null sorting before any text. */
    public static int compareExact(String a, String b) {
        if (a == null || b == null)
            return (a == null ? 0 : 1) - (b == null ? 0 : 1);
        return a.compareTo(b);
    }

    /** Compares two strings ignoring case, null sorting before any text. */
    public static int compareIgnoreCase(String a, String b) {
        if (a == null || b == null)
            return (a == null ? 0 : 1) - (b == null ? 0 : 1);
        return a.compareToIgnoreCase(b);
    }

    public String get() {
        return data.toString();
    }

    public void set(String text) {
        data.setLength(0);
        if (text != null)
            data.append(text);
    }

    /** Sets the buffer to the first count chars of text. */
    public void set(String text, int count) {
        data.setLength(0);
        append(text, count);
    }

    /** Sets the buffer to the two chunks joined. */
    public void setPair(String first, String second) {
        data.setLength(0);
        if (first != null)
            data.append(first);
        if (second != null)
            data.append(second);
    }

    public void setLong(long value) {
        data.setLength(0);
        data.append(value);
    }

    public void setFormatted(String format, Object[] args) {
        set(String.format(format, args));
    }

    /** Sets the buffer to the first count bytes of bytes. */
    public void setBytes(byte[] bytes, int count) {
        data.setLength(0);
        append(bytes, count);
    }

    /** Copies the content of another buffer. */
    public void assign(BufferList other) {
        data.setLength(0);
        if (other != null)
            data.append(other.data);
    }

    public void append(String text) {
        if (text != null)
            data.append(text);
    }

    /** Appends the first count chars of text. */
    public void append(String text, int count) {
        if (text == null || count <= 0)
            return;
        data.append(text, 0, Math.min(count, text.length()));
    }

    public void append(char c) {
        data.append(c);
    }

    /** Appends the decimal text of the number. */
    public void append(int value) {
        data.append(value);
    }

    /** Appends one byte. */
    public void append(byte b) {
        data.append((char) (b & 0xFF));
    }

    public void append(byte[] bytes) {
        if (bytes != null)
            append(bytes, bytes.length);
    }

    /** Appends the first count bytes of bytes. */
    public void append(byte[] bytes, int count) {
        if (bytes == null)
            return;
        count = Math.min(count, bytes.length);
        data.ensureCapacity(data.length() + Math.max(count, 0));
        for (int i = 0; i < count; i++)
            data.append((char) (bytes[i] & 0xFF));
    }

    public byte[] getBytes() {
        int n = data.length();
        for (int i = 0; i < n; i++) {
            if (data.charAt(i) > 0xFF)
                return data.toString().getBytes(StandardCharsets.UTF_8);
        }
        byte[] out = new byte[n];
        for (int i = 0; i < n; i++)
            out[i] = (byte) data.charAt(i);
        return out;
    }

    public int length() {
        return data.length();
    }

    /** Cuts or pads (with zero chars) the buffer to the given length. */
    public void setLength(int length) {
        data.setLength(Math.max(length, 0));
    }

    public void clear() {
        data.setLength(0);
    }

    /** Removes the first count chars. */
    public void removeStart(int count) {
        data.delete(0, Math.min(Math.max(count, 0), data.length()));
    }

    /** Replaces every occurrence of target with replacement. */
    public void replace(String target, String replacement) {
        if (target == null || target.length() == 0)
            return;
        if (replacement == null)
            replacement = "";
        int i = data.indexOf(target);
        while (i >= 0) {
            data.replace(i, i + target.length(), replacement);
            i = data.indexOf(target, i + replacement.length());
        }
    }

    public boolean startsWith(String prefix) {
        return prefix != null && data.length() >= prefix.length()
                && data.substring(0, prefix.length()).equals(prefix);
    }

    public boolean endsWith(String suffix) {
        return suffix != null && data.length() >= suffix.length()
                && data.substring(data.length() - suffix.length()).equals(suffix);
    }

    /** Whether the buffer holds exactly the given text. */
    public boolean isEqualTo(String text) {
        return text != null && text.contentEquals(data);
    }

    public boolean equalsIgnoreCase(String text) {
        return text != null && text.equalsIgnoreCase(data.toString());
    }

    @Override
    public String toString() {
        return data.toString();
    }
}
