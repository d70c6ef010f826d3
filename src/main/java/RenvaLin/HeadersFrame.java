package RenvaLin;

/**
 * HTTP/3 HEADERS frame (type 0x01): a QPACK-encoded field section.
 */
class HeadersFrame extends Http3Frame {
    public HeadersFrame() {
        this.type = 1;
    }

    public byte[] getEncodedFieldSection() {
        return this.payload;
    }

    public void setEncodedFieldSection(byte[] section) {
        setPayload(section);
    }

    @Override
    public String toString() {
        return "[Http3.HeadersFrame] Length(" + this.payload.length + "), EncodedFieldSection(" + StringUtil2.toHex(this.payload) + ")";
    }
}
