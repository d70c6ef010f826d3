package RenvaLin;

/**
 * An element of ExtendedCertificatesAndCertificates: an X.509 Certificate, SEQUENCE {
 * tbsCertificate TBSCertificate, signatureAlgorithm AlgorithmIdentifier, signatureValue BIT STRING },
 * or a PKCS#6 extended certificate ([0] IMPLICIT), kept as encoded.
 */
class ExtendedCertificate extends AbstractRecord {
    TbsCertificate tbsCertificate = new TbsCertificate();
    AlgorithmIdentifier signatureAlgorithm = new AlgorithmIdentifier();
    BitStringRecord signature = new BitStringRecord();

    @Override
    public void encode(ByteWriter writer) throws CompressionException {
        if (!present)
            return;
        if (flags == 0xA0) {
            super.encode(writer);
            return;
        }
        ByteWriter w = new ByteWriter();
        tbsCertificate.encode(w);
        signatureAlgorithm.encode(w);
        signature.encode(w);
        w.wrap(0x30);
        writer.write(w.toByteArray());
    }

    @Override
    protected int parse(byte[] buf, int offset) throws CompressionException {
        if (flags == 0xA0)
            return super.parse(buf, offset);
        if (flags != 0x30)
            throw new CompressionException(446, "Error decoding: a certificate was expected, found tag 0x"
                    + Integer.toHexString(flags) + ".");
        int pos = tbsCertificate.decode(buf, offset);
        if (!tbsCertificate.decoded)
            return pos;
        pos = signatureAlgorithm.decode(buf, pos);
        if (!signatureAlgorithm.decoded)
            return pos;
        pos = signature.decode(buf, pos);
        if (!signature.decoded)
            return pos;
        return finishDecode(buf, pos);
    }
}
