package RenvaLin;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * A growable big-endian byte buffer of a network message: written at a write offset (the end,
 * unless setOffset moved it), read from position. Strings and byte blocks written with
 * writeString/writeBytes and read with readString/readBytes() carry a 4-byte length before them
 * (the SSH string form); write/readBytes(n) move raw bytes.
 */
class BitBuffer {
    private byte[] data;
    private int count;
    private int offset;
    /** The read position. */
    public int position;

    public BitBuffer() {
        data = new byte[64];
    }

    /** A buffer holding bytes, read from the start. */
    public BitBuffer(byte[] bytes) {
        data = bytes == null ? new byte[0] : bytes.clone();
        count = offset = data.length;
    }

    // ---- writing

    private void ensure(int n) {
        if (offset + n > data.length)
            data = Arrays.copyOf(data, Math.max(offset + n, data.length * 2 + 16));
    }

    /** Moves the write offset (within or at the end of the content). */
    public void setOffset(int offset) {
        if (offset < 0 || offset > count)
            throw new ArrayIndexOutOfBoundsException("Offset " + offset + " out of bounds for length " + count);
        this.offset = offset;
    }

    public void writeRange(byte[] b, int off, int len) {
        ensure(len);
        System.arraycopy(b, off, data, offset, len);
        offset += len;
        if (offset > count)
            count = offset;
    }

    public void write(byte[] b) {
        if (b != null)
            writeRange(b, 0, b.length);
    }

    public void writeByte(int b) {
        ensure(1);
        data[offset++] = (byte) b;
        if (offset > count)
            count = offset;
    }

    public void writeByte(byte b) {
        writeByte((int) b);
    }

    public void append(byte b) {
        offset = count;
        writeByte(b);
    }

    public void writeBoolean(boolean b) {
        writeByte(b ? 1 : 0);
    }

    public void writeShort(int v) {
        writeByte(v >>> 8);
        writeByte(v);
    }

    public void writeInt(int v) {
        writeByte(v >>> 24);
        writeByte(v >>> 16);
        writeByte(v >>> 8);
        writeByte(v);
    }

    public void writeLong(long v) {
        writeInt((int) (v >>> 32));
        writeInt((int) v);
    }

    /** A 4-byte length, then the bytes. */
    public void writeBytes(byte[] b) {
        if (b == null)
            b = new byte[0];
        writeInt(b.length);
        write(b);
    }

    /** The UTF-8 text as a length-prefixed string. */
    public void writeString(String s) {
        writeBytes(s == null ? new byte[0] : s.getBytes(StandardCharsets.UTF_8));
    }

    /** A multiple-precision integer (RFC 4251): two's complement, length-prefixed, minimal. */
    public void writeMpint(BigInteger v) {
        writeBytes(v.signum() == 0 ? new byte[0] : v.toByteArray());
    }

    public void setByte(int index, byte b) {
        if (index < 0 || index >= count)
            throw new ArrayIndexOutOfBoundsException("Index " + index + " out of bounds for length " + count);
        data[index] = b;
    }

    public void clear() {
        count = offset = position = 0;
    }

    // ---- reading

    private void need(int n) {
        if (n < 0 || position + n > count)
            throw new CompressionException(1014, "Unexpected end of message: " + n + " more bytes needed at " + position + " of " + count + ".");
    }

    public int position() {
        return position;
    }

    public void seek(int position) {
        if (position < 0 || position > count)
            throw new ArrayIndexOutOfBoundsException("Position " + position + " out of bounds for length " + count);
        this.position = position;
    }

    public int remaining() {
        return count - position;
    }

    public byte readByte() {
        need(1);
        return data[position++];
    }

    public boolean readBoolean() {
        return readByte() != 0;
    }

    public short readShort() {
        need(2);
        short v = (short) (((data[position] & 0xFF) << 8) | (data[position + 1] & 0xFF));
        position += 2;
        return v;
    }

    public int readUnsignedShort() {
        return readShort() & 0xFFFF;
    }

    public int readInt() {
        need(4);
        int v = ((data[position] & 0xFF) << 24) | ((data[position + 1] & 0xFF) << 16)
                | ((data[position + 2] & 0xFF) << 8) | (data[position + 3] & 0xFF);
        position += 4;
        return v;
    }

    public long readLong() {
        long hi = readInt() & 0xFFFFFFFFL;
        return (hi << 32) | (readInt() & 0xFFFFFFFFL);
    }

    /** len raw bytes. */
    public byte[] readBytes(int len) {
        need(len);
        byte[] b = Arrays.copyOfRange(data, position, position + len);
        position += len;
        return b;
    }

    /** A length-prefixed block of bytes. */
    public byte[] readBytes() {
        int len = readInt();
        if (len < 0 || len > remaining())
            throw new CompressionException(1014, "Invalid length " + (len & 0xFFFFFFFFL) + " in message.");
        return readBytes(len);
    }

    /** A length-prefixed UTF-8 string. */
    public String readString() {
        return new String(readBytes(), StandardCharsets.UTF_8);
    }

    public BigInteger readMpint() {
        byte[] b = readBytes();
        return b.length == 0 ? BigInteger.ZERO : new BigInteger(b);
    }

    /** The unread bytes (the position moves to the end). */
    public byte[] readRest() {
        return readBytes(remaining());
    }

    // ---- content

    public int size() {
        return count;
    }

    public byte getByte(int index) {
        if (index < 0 || index >= count)
            throw new ArrayIndexOutOfBoundsException("Index " + index + " out of bounds for length " + count);
        return data[index];
    }

    public byte[] copyRange(int off, int len) {
        if (off < 0 || len < 0 || off + len > count)
            throw new ArrayIndexOutOfBoundsException("Range [" + off + ", " + off + " + " + len + ") out of bounds for length " + count);
        return Arrays.copyOfRange(data, off, off + len);
    }

    /** The bytes not read yet (the position does not move). */
    public byte[] getData() {
        return Arrays.copyOfRange(data, position, count);
    }

    public byte[] toByteArray() {
        return Arrays.copyOf(data, count);
    }
}
