package RenvaLin;

/**
 * ASN.1 IssuerAndSerialNumber: SEQUENCE { issuer Name, serialNumber INTEGER }, the signer of a
 * version 1 SignerInfo.
 */
class V1Section extends AbstractRecord {
    ReassemblingBuffer issuer = new ReassemblingBuffer();
    IntCodec serialNumber = new IntCodec();

    public V1Section() {
        tag = 0x30;
    }

    @Override
    public void encode(ByteWriter writer) throws CompressionException {
        if (!present)
            return;
        ByteWriter w = new ByteWriter();
        issuer.encode(w);
        serialNumber.encode(w);
        w.wrap(tag);
        writer.write(w.toByteArray());
    }

    @Override
    protected int parse(byte[] buf, int offset) throws CompressionException {
        int pos = issuer.decode(buf, offset);
        if (!issuer.decoded)
            return pos;
        pos = serialNumber.decode(buf, pos);
        if (!serialNumber.decoded)
            return pos;
        return finishDecode(buf, pos);
    }
}
