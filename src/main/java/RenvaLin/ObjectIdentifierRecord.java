package RenvaLin;

import java.math.BigInteger;

/**
 * ASN.1 OBJECT IDENTIFIER record; value holds the dotted form, e.g. "1.2.840.113549.1.1.11".
 */
class ObjectIdentifierRecord extends AbstractRecord {
    String value = "";

    public ObjectIdentifierRecord() {
        tag = 6;
    }

    public ObjectIdentifierRecord(String value) {
        this();
        this.value = value;
    }

    @Override
    public void encode(ByteWriter writer) throws CompressionException {
        if (!present)
            return;
        ByteWriter w = new ByteWriter();
        w.write(toBytes(value));
        w.wrap(tag);
        writer.write(w.toByteArray());
    }

    @Override
    protected int parse(byte[] buf, int offset) throws CompressionException {
        int pos = super.parse(buf, offset);
        if (decoded)
            value = toText(content);
        return pos;
    }

    /** The content bytes of the dotted identifier text. */
    static byte[] toBytes(String text) throws CompressionException {
        String[] arcs = text.split("\\.");
        if (arcs.length < 2)
            throw new CompressionException(446, "Invalid object identifier: " + text);
        try {
            BigInteger first = new BigInteger(arcs[0]);
            BigInteger second = new BigInteger(arcs[1]);
            if (first.signum() < 0 || first.intValue() > 2 || second.signum() < 0
                    || (first.intValue() < 2 && second.intValue() >= 40))
                throw new CompressionException(446, "Invalid object identifier: " + text);
            ByteWriter w = new ByteWriter();
            writeArc(w, first.multiply(BigInteger.valueOf(40)).add(second));
            for (int i = 2; i < arcs.length; i++) {
                BigInteger arc = new BigInteger(arcs[i]);
                if (arc.signum() < 0)
                    throw new CompressionException(446, "Invalid object identifier: " + text);
                writeArc(w, arc);
            }
            return w.toByteArray();
        } catch (NumberFormatException e) {
            throw new CompressionException(446, "Invalid object identifier: " + text);
        }
    }

    private static void writeArc(ByteWriter w, BigInteger arc) {
        int groups = Math.max(1, (arc.bitLength() + 6) / 7);
        for (int i = groups - 1; i >= 0; i--) {
            int b = arc.shiftRight(7 * i).intValue() & 0x7F;
            w.write(i > 0 ? b | 0x80 : b);
        }
    }

    /** The dotted text of identifier content bytes. */
    static String toText(byte[] b) throws CompressionException {
        if (b.length == 0 || (b[b.length - 1] & 0x80) != 0)
            throw new CompressionException(446, "Error decoding: malformed OBJECT IDENTIFIER.");
        StringBuilder sb = new StringBuilder();
        BigInteger arc = BigInteger.ZERO;
        boolean first = true;
        for (int i = 0; i < b.length; i++) {
            if (arc.signum() == 0 && (b[i] & 0xFF) == 0x80)
                throw new CompressionException(446, "Error decoding: malformed OBJECT IDENTIFIER.");
            arc = arc.shiftLeft(7).or(BigInteger.valueOf(b[i] & 0x7F));
            if ((b[i] & 0x80) != 0)
                continue;
            if (first) {
                int top = arc.compareTo(BigInteger.valueOf(80)) >= 0 ? 2 : arc.intValue() / 40;
                sb.append(top).append('.').append(arc.subtract(BigInteger.valueOf(40L * top)));
                first = false;
            } else {
                sb.append('.').append(arc);
            }
            arc = BigInteger.ZERO;
        }
        return sb.toString();
    }
}
