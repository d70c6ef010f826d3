package RenvaLin;

import java.math.BigInteger;

/**
 * ASN.1 INTEGER record of a small number, such as the version of a structure.
 */
class SmallIntegerRecord extends IntCodec {
    int value = 0;

    @Override
    public void encode(ByteWriter writer) throws CompressionException {
        number = BigInteger.valueOf(value);
        super.encode(writer);
    }

    @Override
    protected int parse(byte[] buf, int offset) throws CompressionException {
        int pos = super.parse(buf, offset);
        if (decoded) {
            if (number.bitLength() > 31)
                throw new CompressionException(446, "Error decoding: INTEGER too large.");
            value = number.intValue();
        }
        return pos;
    }
}
