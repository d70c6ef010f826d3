package RenvaLin;

import java.math.BigInteger;

/**
 * ASN.1 INTEGER record of any size.
 */
class IntCodec extends AbstractRecord {
    BigInteger number = BigInteger.ZERO;

    public IntCodec() {
        tag = 2;
    }

    @Override
    public void encode(ByteWriter writer) throws CompressionException {
        if (!present)
            return;
        ByteWriter w = new ByteWriter();
        w.write(number.toByteArray());
        w.wrap(tag);
        writer.write(w.toByteArray());
    }

    @Override
    protected int parse(byte[] buf, int offset) throws CompressionException {
        if (maxLength == 0 || (flags & 0x20) != 0)
            throw new CompressionException(446, "Error decoding: malformed INTEGER.");
        int pos = super.parse(buf, offset);
        if (decoded)
            number = new BigInteger(content);
        return pos;
    }
}
