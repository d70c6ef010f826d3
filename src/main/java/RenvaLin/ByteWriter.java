package RenvaLin;

import java.util.Arrays;

/**
 * Collects the encoding of ASN.1 BER/DER elements: records write their encoded fields into one,
 * then wrap the collected bytes under their tag and length.
 */
class ByteWriter {
    private byte[] buf = new byte[64];
    private int count = 0;
    private boolean definiteLength = true;

    public ByteWriter() {
    }

    public void write(byte[] b) {
        write(b, 0, b.length);
    }

    public void write(byte[] b, int offset, int length) {
        ensure(length);
        System.arraycopy(b, offset, buf, count, length);
        count += length;
    }

    public void write(int b) {
        ensure(1);
        buf[count++] = (byte) b;
    }

    /**
     * Makes the bytes written so far the content of an element with the given tag: puts the tag
     * and the length before them (the length in the indefinite form, with an end-of-contents
     * after them, when definite lengths are off).
     */
    public void wrap(int tag) {
        byte[] body = toByteArray();
        count = 0;
        writeTag(tag);
        if (definiteLength) {
            writeLength(body.length);
            write(body);
        } else {
            write(0x80);
            write(body);
            write(0);
            write(0);
        }
    }

    /** Whether wrap writes definite lengths (DER), else the indefinite form of BER. */
    public void setDefiniteLength(boolean definite) {
        this.definiteLength = definite;
    }

    /** Writes an element with no content (e.g. NULL). */
    public void writeEmptyElement(int tag) {
        writeTag(tag);
        write(0);
    }

    /** Writes a primitive element with the given tag and content. */
    public void putTagged(byte[] value, int tag) {
        writeTag(tag);
        writeLength(value.length);
        write(value);
    }

    public void putOctetString(byte[] value) {
        putTagged(value, 4);
    }

    public void putBoolean(boolean value, int tag) {
        putTagged(new byte[] { (byte) (value ? 0xFF : 0) }, tag);
    }

    /** Appends what another writer holds. */
    public void put(ByteWriter other) {
        write(other.buf, 0, other.count);
    }

    public void wrapSequence() {
        wrap(0x30);
    }

    public byte[] toByteArray() {
        return Arrays.copyOf(buf, count);
    }

    private void writeTag(int tag) {
        write(tag);
    }

    private void writeLength(int length) {
        if (length < 0x80) {
            write(length);
            return;
        }
        int n = 1;
        while (n < 4 && (length >>> (8 * n)) != 0)
            n++;
        write(0x80 | n);
        for (int i = n - 1; i >= 0; i--)
            write(length >>> (8 * i));
    }

    private void ensure(int more) {
        if (count + more > buf.length)
            buf = Arrays.copyOf(buf, Math.max(buf.length * 2, count + more));
    }
}
