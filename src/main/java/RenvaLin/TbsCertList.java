package RenvaLin;

/**
 * X.509 TBSCertList: SEQUENCE { version INTEGER OPTIONAL, signature AlgorithmIdentifier, issuer
 * Name, thisUpdate Time, nextUpdate Time OPTIONAL, revokedCertificates SEQUENCE OF SEQUENCE {
 * userCertificate INTEGER, revocationDate Time, crlEntryExtensions Extensions OPTIONAL } OPTIONAL,
 * crlExtensions [0] EXPLICIT Extensions OPTIONAL }.
 */
class TbsCertList extends AbstractRecord {
    SmallIntegerRecord version = new SmallIntegerRecord();
    AlgorithmIdentifier signature = new AlgorithmIdentifier();
    ReassemblingBuffer issuer = new ReassemblingBuffer();
    Asn1Time thisUpdate = new Asn1Time();
    Asn1Time nextUpdate = new Asn1Time();
    RecordList revokedCertificates = new RecordList();
    OptionalField extensionsField = new OptionalField();
    ExtensionsBlock crlExtensions = new ExtensionsBlock();
    private boolean nextUpdateChecked = false;

    public TbsCertList() {
        tag = 0x30;
        version.setPresent(false);
        nextUpdate.setPresent(false);
        revokedCertificates.setPresent(false);
        extensionsField.tag = 0xA0;
    }

    @Override
    public void encode(ByteWriter writer) throws CompressionException {
        if (!present)
            return;
        ByteWriter w = new ByteWriter();
        version.encode(w);
        signature.encode(w);
        issuer.encode(w);
        thisUpdate.encode(w);
        nextUpdate.encode(w);
        if (revokedCertificates.present)
            revokedCertificates.encode(w);
        if (extensionsField.present) {
            ByteWriter e = new ByteWriter();
            crlExtensions.encode(e);
            e.wrap(extensionsField.tag);
            w.write(e.toByteArray());
        }
        w.wrap(tag);
        writer.write(w.toByteArray());
    }

    @Override
    protected int parse(byte[] buf, int offset) throws CompressionException {
        int pos = offset;
        AbstractRecord[] head = { version, signature, issuer, thisUpdate };
        for (int i = 0; i < head.length; i++) {
            pos = head[i].decode(buf, pos);
            if (!head[i].decoded)
                return pos;
        }
        if (!nextUpdateChecked) {
            int next = peekByte(buf, pos);
            nextUpdate.setPresent(next == Asn1Time.UTC_TIME || next == Asn1Time.GENERALIZED_TIME);
            nextUpdateChecked = true;
        }
        if (nextUpdate.present) {
            pos = nextUpdate.decode(buf, pos);
            if (!nextUpdate.decoded)
                return pos;
        }
        pos = revokedCertificates.decode(buf, pos);
        if (!revokedCertificates.decoded)
            return pos;
        pos = extensionsField.decode(buf, pos);
        if (!extensionsField.decoded)
            return pos;
        if (extensionsField.present)
            crlExtensions.decode(extensionsField.content);
        return finishDecode(buf, pos);
    }

    @Override
    protected void reset() {
        super.reset();
        nextUpdateChecked = false;
    }

    /** The CRL extension with the given identifier, null when there is none. */
    public CertificateExtension getExtension(String oid) {
        return TbsCertificate.find(extensionsField.present ? crlExtensions : null, oid);
    }
}
