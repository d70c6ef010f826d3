package RenvaLin;

import java.util.Arrays;

/**
 * A growable byte buffer with one cursor, for QUIC packets and frames, HTTP/3 frames and QPACK
 * blocks: reads and writes happen at position() and move it on; length() is the end of the
 * content. Integers are big-endian; variable-length integers follow RFC 9000 section 16 (the
 * two top bits of the first byte give the size: 1, 2, 4 or 8 bytes).
 */
class FrameBuffer {
    private byte[] data;
    private int count;
    private int pos;

    public FrameBuffer() {
        data = new byte[64];
    }

    /** A buffer holding bytes, positioned at their start. */
    public FrameBuffer(byte[] bytes) {
        data = bytes == null ? new byte[0] : bytes.clone();
        count = data.length;
    }

    private void ensure(int needed) {
        if (needed > data.length)
            data = Arrays.copyOf(data, Math.max(needed, data.length * 2 + 16));
    }

    private void need(int n) {
        if (n < 0 || pos + n > count)
            throw new CompressionException(1001, "Buffer underflow: " + n + " bytes needed, " + remaining() + " left.");
    }

    public int length() {
        return count;
    }

    public int position() {
        return pos;
    }

    public void setPosition(int p) {
        if (p < 0 || p > count)
            throw new CompressionException(1001, "Position " + p + " out of range 0.." + count + ".");
        pos = p;
    }

    public void rewind() {
        pos = 0;
    }

    public int remaining() {
        return count - pos;
    }

    /** The position, to come back to with reset(int). */
    public int mark() {
        return pos;
    }

    public void reset(int mark) {
        setPosition(mark);
    }

    public void clear() {
        count = 0;
        pos = 0;
    }

    public byte byteAt(int index) {
        if (index < 0 || index >= count)
            throw new CompressionException(1001, "Index " + index + " out of range 0.." + count + ".");
        return data[index];
    }

    public void setByte(int index, byte b) {
        if (index < 0 || index >= count)
            throw new CompressionException(1001, "Index " + index + " out of range 0.." + count + ".");
        data[index] = b;
    }

    /** Removes the bytes from..to-1; the position moves with the bytes after them. */
    public void removeRange(int from, int to) {
        if (from < 0 || to > count || from > to)
            throw new CompressionException(1001, "Range " + from + ".." + to + " out of range 0.." + count + ".");
        System.arraycopy(data, to, data, from, count - to);
        count -= to - from;
        if (pos >= to)
            pos -= to - from;
        else if (pos > from)
            pos = from;
    }

    /** Drops the bytes already read; the rest moves to the start. */
    public void compact() {
        removeRange(0, pos);
    }

    public byte[] toByteArray() {
        return Arrays.copyOf(data, count);
    }

    /** A copy of len bytes at offset (the position does not move). */
    public byte[] slice(int offset, int len) {
        if (offset < 0 || len < 0 || offset + len > count)
            throw new CompressionException(1001, "Range " + offset + "+" + len + " out of range 0.." + count + ".");
        return Arrays.copyOfRange(data, offset, offset + len);
    }

    // reading

    public byte readByte() {
        need(1);
        return data[pos++];
    }

    public byte[] readBytes(int n) {
        need(n);
        byte[] b = Arrays.copyOfRange(data, pos, pos + n);
        pos += n;
        return b;
    }

    /** All the bytes left. */
    public byte[] readRest() {
        return readBytes(remaining());
    }

    public int readShort() {
        need(2);
        int v = ((data[pos] & 0xFF) << 8) | (data[pos + 1] & 0xFF);
        pos += 2;
        return v;
    }

    /** A 32-bit big-endian integer. */
    public int readInt() {
        need(4);
        int v = 0;
        for (int i = 0; i < 4; i++)
            v = (v << 8) | (data[pos++] & 0xFF);
        return v;
    }

    /** An unsigned n-byte big-endian integer (n up to 8). */
    public long readUInt(int n) {
        need(n);
        long v = 0;
        for (int i = 0; i < n; i++)
            v = (v << 8) | (data[pos++] & 0xFF);
        return v;
    }

    /** A variable-length integer (RFC 9000 section 16). */
    public long readVarInt() {
        need(1);
        int first = data[pos] & 0xFF;
        int n = 1 << (first >> 6);
        need(n);
        long v = first & 0x3F;
        for (int i = 1; i < n; i++)
            v = (v << 8) | (data[pos + i] & 0xFF);
        pos += n;
        return v;
    }

    /** A transport parameter value: its length, then a variable-length integer filling it. */
    public long readParameterValue() {
        long len = readVarInt();
        if (len < 0 || len > remaining())
            throw new CompressionException(1001, "Transport parameter length exceeds remaining data.");
        int start = pos;
        long v = len == 0 ? 0 : readVarInt();
        if (pos - start != len)
            throw new CompressionException(1001, "Transport parameter length " + len + " does not match its value.");
        return v;
    }

    // writing

    public void write(byte[] b, int offset, int len) {
        if (offset < 0 || len < 0 || offset + len > b.length)
            throw new CompressionException(1001, "Range " + offset + "+" + len + " out of range 0.." + b.length + ".");
        ensure(pos + len);
        System.arraycopy(b, offset, data, pos, len);
        pos += len;
        if (pos > count)
            count = pos;
    }

    /** All of b; null writes nothing. */
    public void writeBytes(byte[] b) {
        if (b != null)
            write(b, 0, b.length);
    }

    public void writeByte(int b) {
        ensure(pos + 1);
        data[pos++] = (byte) b;
        if (pos > count)
            count = pos;
    }

    public void writeShort(int v) {
        writeByte(v >>> 8);
        writeByte(v);
    }

    /** The low 32 bits of v, big-endian. */
    public void writeInt(long v) {
        writeUInt(v, 4);
    }

    /** v as an n-byte big-endian integer. */
    public void writeUInt(long v, int n) {
        for (int i = n - 1; i >= 0; i--)
            writeByte((int) (v >>> (8 * i)));
    }

    /** The size in bytes of v as a variable-length integer. */
    public static int varIntSize(long v) {
        if (v < 0 || v > 0x3FFFFFFFFFFFFFFFL)
            throw new CompressionException(1002, "Value out of range for a variable-length integer: " + v);
        return v < 0x40 ? 1 : v < 0x4000 ? 2 : v < 0x40000000L ? 4 : 8;
    }

    /** v as a variable-length integer in its shortest form. */
    public void writeVarInt(long v) {
        int n = varIntSize(v);
        int prefix = n == 1 ? 0 : n == 2 ? 0x40 : n == 4 ? 0x80 : 0xC0;
        for (int i = n - 1; i >= 0; i--) {
            int b = (int) (v >>> (8 * i)) & 0xFF;
            writeByte(i == n - 1 ? b | prefix : b);
        }
    }

    /** The length of b as a variable-length integer, then b. */
    public void writeVarBytes(byte[] b) {
        if (b == null)
            b = ByteArrays.EMPTY_BYTES;
        writeVarInt(b.length);
        writeBytes(b);
    }

    /** A transport parameter with an integer value: id, length, value. */
    public void writeParameter(long id, int value) {
        writeVarInt(id);
        writeVarInt(varIntSize(value));
        writeVarInt(value);
    }
}
