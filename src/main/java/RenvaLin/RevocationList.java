package RenvaLin;

/**
 * X.509 CertificateList (a CRL): SEQUENCE { tbsCertList TBSCertList, signatureAlgorithm
 * AlgorithmIdentifier, signatureValue BIT STRING }.
 */
class RevocationList extends AbstractRecord {
    TbsCertList tbsCertList = new TbsCertList();
    AlgorithmIdentifier signatureAlgorithm = new AlgorithmIdentifier();
    BitStringRecord signature = new BitStringRecord();

    public RevocationList() {
        tag = 0x30;
    }

    @Override
    public void encode(ByteWriter writer) throws CompressionException {
        if (!present)
            return;
        ByteWriter w = new ByteWriter();
        tbsCertList.encode(w);
        signatureAlgorithm.encode(w);
        signature.encode(w);
        w.wrap(tag);
        writer.write(w.toByteArray());
    }

    @Override
    protected int parse(byte[] buf, int offset) throws CompressionException {
        int pos = tbsCertList.decode(buf, offset);
        if (!tbsCertList.decoded)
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
