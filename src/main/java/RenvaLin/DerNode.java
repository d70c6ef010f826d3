package RenvaLin;

import java.math.BigInteger;
import java.util.Vector;

/**
 * A node of a parsed DER tree: one element (tag, length, value) of the bytes it was made from;
 * decodeChildren splits the value of a constructed element into child nodes.
 */
class DerNode {
    private final byte[] data;
    private final int start;
    private int tag;
    private int valueStart;
    private int end;
    private Vector children;

    /** The element that data holds (at its start). */
    public DerNode(byte[] data) {
        this(data, 0, data == null ? 0 : data.length);
    }

    private DerNode(byte[] data, int offset, int limit) {
        if (data == null || offset >= limit)
            throw new CompressionException(446, "Error decoding: no DER element.");
        this.data = data;
        this.start = offset;
        int pos = offset;
        tag = data[pos++] & 0xFF;
        if ((tag & 0x1F) == 0x1F)
            throw new CompressionException(446, "Error decoding: multi-byte tags are not supported.");
        if (pos >= limit)
            throw new CompressionException(446, "Error decoding: unexpected end of data.");
        int len = data[pos++] & 0xFF;
        if (len == 0x80)
            throw new CompressionException(446, "Error decoding: indefinite lengths are not DER.");
        if (len > 0x80) {
            int n = len & 0x7F;
            if (n > 4 || pos + n > limit)
                throw new CompressionException(446, "Error decoding: invalid length.");
            len = 0;
            for (int i = 0; i < n; i++)
                len = (len << 8) | (data[pos++] & 0xFF);
            if (len < 0)
                throw new CompressionException(446, "Error decoding: invalid length.");
        }
        valueStart = pos;
        end = pos + len;
        if (end > limit || end < pos)
            throw new CompressionException(446, "Error decoding: the element is longer than its data.");
    }

    /** The tag byte (0x30 SEQUENCE, 2 INTEGER, 23 UTCTime, 0xA0 [0]...). */
    public int getTag() {
        return tag;
    }

    /** Splits the value into the child elements. */
    public void decodeChildren() {
        children = new Vector();
        int pos = valueStart;
        while (pos < end) {
            DerNode child = new DerNode(data, pos, end);
            children.add(child);
            pos = child.end;
        }
    }

    public int childCount() {
        if (children == null)
            decodeChildren();
        return children.size();
    }

    /** The child at index, or an empty node past the last one. */
    public DerNode getChild(int index) {
        if (children == null)
            decodeChildren();
        if (index >= children.size())
            return new DerNode(new byte[] { 0, 0 });
        return (DerNode) children.get(index);
    }

    /** The whole encoding of the element: tag, length and value. */
    public byte[] getContent() {
        return ByteArrays.copyRange(data, start, end - start);
    }

    /** The value bytes from offset on. */
    public byte[] getBytes(int offset) {
        return ByteArrays.copyRange(data, valueStart + offset, end - valueStart - offset);
    }

    /** The value of a BIT STRING without its unused-bits count, the value of other elements. */
    public byte[] getRawBytes() {
        return tag == 3 && end > valueStart ? getBytes(1) : getBytes(0);
    }

    /** The value of an INTEGER from offset on, as an int. */
    public int getInt(int offset) {
        return new BigInteger(getBytes(offset)).intValue();
    }

    public int length() {
        return end - start;
    }
}
