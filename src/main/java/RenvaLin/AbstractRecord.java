package RenvaLin;

import java.util.Arrays;

/**
 * An ASN.1 BER/DER record: a tag, a length and content. By itself it is an ANY record: it decodes
 * any element (tag 0 accepts every tag) and keeps its content bytes to encode it back unchanged.
 * Subclasses parse their content into fields (parse) and encode from them (encode).
 *
 * Decoding may go on over several calls: decode(buf, offset) returns the position up to which it
 * consumed buf; decoded tells when the record is complete. When the whole content of a
 * definite-length record is in buf, parse sees buf cut at the end of the content (the offsets stay
 * the same), so that a record knows where its optional trailing fields end; then the content must be
 * consumed exactly, else the input is malformed (CompressionException 446).
 */
class AbstractRecord {
    /** The expected tag (0: any); the tag written by encode. */
    int tag = 0;
    /** The tag byte read by the last scan. */
    int flags = 0;
    /** Size of the tag and length bytes, and of the content, read by the last scan. */
    int headerLength = 0;
    int maxLength = 0;
    /** The last scanned header has the indefinite length form (content ends with 00 00). */
    boolean zeroTerminated = false;
    /** The header of this record has been read. */
    boolean ready = false;
    boolean decoded = false;
    /** False for an optional record that is absent. */
    boolean present = true;
    /** Keep the encoded header of the record (AttributeValueSet). */
    boolean retainHeader = false;
    /** The content bytes of the record, once decoded whole. */
    byte[] content = null;

    // Encoding

    public void encode(ByteWriter writer) throws CompressionException {
        if (!present || content == null)
            return;
        ByteWriter w = new ByteWriter();
        w.write(content);
        w.wrap(tag != 0 ? tag : flags);
        writer.write(w.toByteArray());
    }

    /** The encoding of this record. */
    public byte[] toByteArray() {
        ByteWriter w = new ByteWriter();
        encode(w);
        return w.toByteArray();
    }

    // Decoding

    /** Decodes a record that data holds whole, and nothing else. */
    public int decode(byte[] data) throws CompressionException {
        int pos = decode(data, 0);
        if (!decoded)
            throw new CompressionException(446, "Error decoding: unexpected end of data.");
        if (pos != data.length)
            throw new CompressionException(446, "Error decoding: " + (data.length - pos) + " bytes after the record.");
        return pos;
    }

    public int decode(byte[] buf, int offset) throws CompressionException {
        if (decoded)
            return offset;
        if (!present) {
            int next = peekByte(buf, offset);
            if (next <= 0 || (tag != 0 && (next & ~0x20) != (tag & ~0x20))) {
                decoded = true;
                return offset;
            }
            present = true;
        }
        int end = -1;
        if (!ready) {
            reset();
            int pos = scan(buf, offset);
            if (!ready)
                return offset;
            if (decoded) {
                decoded = false;
                ready = false;
                throw new CompressionException(446, "Error decoding: unexpected end-of-contents.");
            }
            if (tag != 0 && (flags & ~0x20) != (tag & ~0x20))
                throw new CompressionException(446, "Error decoding: unexpected tag 0x"
                        + Integer.toHexString(flags) + ", expected 0x" + Integer.toHexString(tag) + ".");
            offset = pos;
            if (!zeroTerminated)
                end = offset + maxLength;
        }
        boolean whole = end >= 0 && end <= buf.length;
        int length = maxLength;
        boolean constructed = (flags & 0x20) != 0;
        if (whole) {
            content = StringUtil2.subArray(buf, offset, length);
            if (end < buf.length)
                buf = Arrays.copyOf(buf, end);
        }
        int pos = parse(buf, offset);
        if (whole) {
            if (!decoded) {
                if (pos != end || constructed)
                    throw new CompressionException(446, "Error decoding: incomplete content of tag 0x"
                            + Integer.toHexString(flags) + ".");
                decoded = true;
            } else if (pos != end) {
                throw new CompressionException(446, "Error decoding: length mismatch in tag 0x"
                        + Integer.toHexString(flags) + " (" + length + " bytes, " + (pos - offset) + " used).");
            }
        }
        return pos;
    }

    /**
     * Parses the content that starts at offset, returns the position after what it consumed. This
     * one keeps the content bytes (nested elements up to the end-of-contents for the indefinite
     * form).
     */
    protected int parse(byte[] buf, int offset) throws CompressionException {
        if (!zeroTerminated) {
            if (offset + maxLength > buf.length) {
                // nothing consumed until the content is here
                ready = false;
                return offset - headerLength;
            }
            if (content == null)
                content = StringUtil2.subArray(buf, offset, maxLength);
            return finishDecode(buf, offset + maxLength);
        }
        int pos = offset;
        while (pos + 1 >= buf.length || buf[pos] != 0 || buf[pos + 1] != 0) {
            AbstractRecord inner = new AbstractRecord();
            int next = inner.decode(buf, pos);
            if (!inner.decoded)
                return offset;
            pos = next;
        }
        content = StringUtil2.subArray(buf, offset, pos - offset);
        return finishDecode(buf, pos);
    }

    /** Ends the content at offset: reads the end-of-contents of the indefinite form. */
    protected int finishDecode(byte[] buf, int offset) throws CompressionException {
        if (zeroTerminated) {
            if (offset + 2 > buf.length)
                return offset;
            if (buf[offset] != 0 || buf[offset + 1] != 0)
                throw new CompressionException(446, "Error decoding: end-of-contents expected.");
            offset += 2;
        }
        decoded = true;
        return offset;
    }

    /**
     * Reads the tag and length at offset into flags, maxLength, zeroTerminated and headerLength, and
     * sets ready; returns the position after them. When they are not all in buf, ready stays false
     * and offset is returned. An end-of-contents (00 00) sets decoded.
     */
    protected int scan(byte[] buf, int offset) throws CompressionException {
        ready = false;
        int pos = offset;
        if (pos + 2 > buf.length)
            return offset;
        int t = buf[pos++] & 0xFF;
        if ((t & 0x1F) == 0x1F)
            throw new CompressionException(446, "Error decoding: tag numbers above 30 are not supported.");
        int l = buf[pos++] & 0xFF;
        int len = 0;
        boolean indefinite = false;
        if (l == 0x80) {
            if ((t & 0x20) == 0)
                throw new CompressionException(446, "Error decoding: indefinite length of a primitive element.");
            indefinite = true;
        } else if (l > 0x80) {
            int n = l & 0x7F;
            if (n > 4)
                throw new CompressionException(446, "Error decoding: length too large.");
            if (pos + n > buf.length)
                return offset;
            for (int i = 0; i < n; i++)
                len = (len << 8) | (buf[pos++] & 0xFF);
            if (len < 0)
                throw new CompressionException(446, "Error decoding: length too large.");
        } else {
            len = l;
        }
        flags = t;
        maxLength = len;
        zeroTerminated = indefinite;
        headerLength = pos - offset;
        ready = true;
        if (t == 0 && len == 0 && !indefinite)
            decoded = true;
        return pos;
    }

    /** The byte at offset (the tag of the next element), -1 past the end. */
    protected int peekByte(byte[] buf, int offset) {
        return offset >= 0 && offset < buf.length ? buf[offset] & 0xFF : -1;
    }

    // State

    public void setTag(int tag) {
        this.tag = tag;
    }

    public boolean isPresent() {
        return present;
    }

    public void setPresent(boolean present) {
        this.present = present;
    }

    /** Whether the header of the record has been read: false makes the next decode start with it. */
    public void setStarted(boolean started) {
        ready = started;
    }

    /** Called when a decode starts with the header: forgets the previous decode state. */
    protected void reset() {
        decoded = false;
        zeroTerminated = false;
        content = null;
    }

    /** Forgets the decode state and the content. */
    public void clear() {
        decoded = false;
        zeroTerminated = false;
        ready = false;
        content = null;
    }

    /** Ends the decoding of a complete record: the next decode starts with a header again. */
    public void close() {
        ready = false;
    }
}
