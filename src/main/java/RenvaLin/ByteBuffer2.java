package RenvaLin;

import java.util.Arrays;

/**
 * A growable byte buffer: bytes are appended at the end, read back as a copy, and removed from
 * any position (e.g. a parsed packet taken off the front of a receive buffer).
 */
public class ByteBuffer2 {
    private byte[] data;
    private int count;

    public ByteBuffer2() {
        this(64);
    }

    public ByteBuffer2(int capacity) {
        data = new byte[Math.max(capacity, 16)];
    }

    private void ensureCapacity(int needed) {
        if (needed > data.length)
            data = Arrays.copyOf(data, Math.max(needed, data.length * 2));
    }

    public void write(byte b) {
        ensureCapacity(count + 1);
        data[count++] = b;
    }

    public void write(byte[] b, int offset, int len) {
        if (offset < 0 || len < 0 || offset + len > b.length)
            throw new ArrayIndexOutOfBoundsException("Range [" + offset + ", " + offset + " + " + len
                    + ") out of bounds for length " + b.length);
        ensureCapacity(count + len);
        System.arraycopy(b, offset, data, count, len);
        count += len;
    }

    /** Appends all of b; null appends nothing. */
    public void append(byte[] b) {
        if (b != null)
            write(b, 0, b.length);
    }

    public int size() {
        return count;
    }

    public byte byteAt(int index) {
        if (index < 0 || index >= count)
            throw new ArrayIndexOutOfBoundsException("Index " + index + " out of bounds for length " + count);
        return data[index];
    }

    public void clear() {
        count = 0;
    }

    /** A copy of the whole content. */
    public byte[] toByteArray() {
        return Arrays.copyOf(data, count);
    }

    /** A copy of len bytes starting at offset. */
    public byte[] copyRange(int offset, int len) {
        if (offset < 0 || len < 0 || offset + len > count)
            throw new ArrayIndexOutOfBoundsException("Range [" + offset + ", " + offset + " + " + len
                    + ") out of bounds for length " + count);
        return Arrays.copyOfRange(data, offset, offset + len);
    }

    /** Removes len bytes starting at offset; the bytes after them move down. */
    public void remove(int offset, int len) {
        if (offset < 0 || len < 0 || offset + len > count)
            throw new ArrayIndexOutOfBoundsException("Range [" + offset + ", " + offset + " + " + len
                    + ") out of bounds for length " + count);
        System.arraycopy(data, offset + len, data, offset, count - offset - len);
        count -= len;
    }

    /** True when len bytes of a at aOffset equal len bytes of b at bOffset (false when either range is out of bounds). */
    public static boolean regionEquals(byte[] a, int aOffset, byte[] b, int bOffset, int len) {
        if (a == null || b == null || len < 0 || aOffset < 0 || bOffset < 0
                || aOffset + len > a.length || bOffset + len > b.length)
            return false;
        for (int i = 0; i < len; i++)
            if (a[aOffset + i] != b[bOffset + i])
                return false;
        return true;
    }
}
