package RenvaLin;

/**
 * ASN.1 BIT STRING record: data holds the bits, unusedBits the number of unused bits of the last
 * byte.
 */
class BitStringRecord extends AbstractRecord {
    byte[] data = new byte[0];
    int unusedBits = 0;

    public BitStringRecord() {
        tag = 3;
    }

    @Override
    public void encode(ByteWriter writer) throws CompressionException {
        if (!present)
            return;
        ByteWriter w = new ByteWriter();
        w.write(unusedBits);
        w.write(data);
        w.wrap(tag);
        writer.write(w.toByteArray());
    }

    @Override
    protected int parse(byte[] buf, int offset) throws CompressionException {
        if (maxLength == 0 || (flags & 0x20) != 0)
            throw new CompressionException(446, "Error decoding: malformed BIT STRING.");
        int pos = super.parse(buf, offset);
        if (decoded) {
            unusedBits = content[0] & 0xFF;
            if (unusedBits > 7 || (unusedBits > 0 && content.length == 1))
                throw new CompressionException(446, "Error decoding: malformed BIT STRING.");
            data = StringUtil2.subArray(content, 1, content.length - 1);
        }
        return pos;
    }
}
