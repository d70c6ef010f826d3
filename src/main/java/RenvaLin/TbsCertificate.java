package RenvaLin;

/**
 * X.509 TBSCertificate: SEQUENCE { version [0] EXPLICIT INTEGER DEFAULT v1, serialNumber INTEGER,
 * signature AlgorithmIdentifier, issuer Name, validity SEQUENCE { notBefore Time, notAfter Time },
 * subject Name, subjectPublicKeyInfo, issuerUniqueID [1] IMPLICIT BIT STRING OPTIONAL,
 * subjectUniqueID [2] IMPLICIT BIT STRING OPTIONAL, extensions [3] EXPLICIT Extensions OPTIONAL }.
 */
class TbsCertificate extends AbstractRecord {
    OptionalField versionField = new OptionalField();
    SmallIntegerRecord version = new SmallIntegerRecord();
    IntCodec serialNumber = new IntCodec();
    AlgorithmIdentifier signature = new AlgorithmIdentifier();
    ReassemblingBuffer issuer = new ReassemblingBuffer();
    AbstractRecord validity = new AbstractRecord();
    Asn1Time notBefore = new Asn1Time();
    Asn1Time notAfter = new Asn1Time();
    ReassemblingBuffer subject = new ReassemblingBuffer();
    SubjectPublicKeyInfo subjectPublicKeyInfo = new SubjectPublicKeyInfo();
    OptionalField issuerUniqueId = new OptionalField();
    OptionalField subjectUniqueId = new OptionalField();
    OptionalField extensionsField = new OptionalField();
    ExtensionsBlock extensions = new ExtensionsBlock();

    public TbsCertificate() {
        tag = 0x30;
        versionField.tag = 0xA0;
        validity.tag = 0x30;
        issuerUniqueId.tag = 0x81;
        subjectUniqueId.tag = 0x82;
        extensionsField.tag = 0xA3;
    }

    @Override
    public void encode(ByteWriter writer) throws CompressionException {
        if (!present)
            return;
        ByteWriter w = new ByteWriter();
        if (versionField.present) {
            ByteWriter v = new ByteWriter();
            version.encode(v);
            v.wrap(versionField.tag);
            w.write(v.toByteArray());
        }
        serialNumber.encode(w);
        signature.encode(w);
        issuer.encode(w);
        ByteWriter times = new ByteWriter();
        notBefore.encode(times);
        notAfter.encode(times);
        times.wrap(validity.tag);
        w.write(times.toByteArray());
        subject.encode(w);
        subjectPublicKeyInfo.encode(w);
        issuerUniqueId.encode(w);
        subjectUniqueId.encode(w);
        if (extensionsField.present) {
            ByteWriter e = new ByteWriter();
            extensions.encode(e);
            e.wrap(extensionsField.tag);
            w.write(e.toByteArray());
        }
        w.wrap(tag);
        writer.write(w.toByteArray());
    }

    @Override
    protected int parse(byte[] buf, int offset) throws CompressionException {
        int pos = versionField.decode(buf, offset);
        if (!versionField.decoded)
            return pos;
        if (versionField.present)
            version.decode(versionField.content);
        AbstractRecord[] fields = { serialNumber, signature, issuer, validity, subject, subjectPublicKeyInfo,
                issuerUniqueId, subjectUniqueId, extensionsField };
        for (int i = 0; i < fields.length; i++) {
            pos = fields[i].decode(buf, pos);
            if (!fields[i].decoded)
                return pos;
        }
        int p = notBefore.decode(validity.content, 0);
        if (notAfter.decode(validity.content, p) != validity.content.length || !notAfter.decoded)
            throw new CompressionException(446, "Error decoding: malformed validity.");
        if (extensionsField.present)
            extensions.decode(extensionsField.content);
        return finishDecode(buf, pos);
    }

    /** The extension with the given identifier, null when there is none. */
    public CertificateExtension getExtension(String oid) {
        return find(extensionsField.present ? extensions : null, oid);
    }

    static CertificateExtension find(ExtensionsBlock extensions, String oid) {
        if (extensions == null)
            return null;
        for (int i = 0; i < extensions.childCount(); i++) {
            CertificateExtension ext = (CertificateExtension) extensions.childAt(i);
            if (ext.header.value.equals(oid))
                return ext;
        }
        return null;
    }
}
