package RenvaLin;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.Vector;

/**
 * Signs content with the key and certificate of a ContentSource, as the signature fields of OFTP
 * (RFC 5024) carry it: a CMS SignedData (RFC 5652, SHA-256, no signed attributes) over the
 * prefix bytes, detached unless append is set; with raw set, only the signature value.
 */
class ContentWriter {
    private ContentSource source;
    private byte[] prefix = new byte[0];
    private boolean raw;
    private boolean append;
    private final Vector options = new Vector();
    private byte[] result = new byte[0];

    /** @param owner the component on whose behalf it signs (may be null); @param context unused transit context */
    public ContentWriter(Object owner, Object context) {
    }

    public void setRaw(boolean raw) {
        this.raw = raw;
    }

    public void setAppend(boolean append) {
        this.append = append;
    }

    /** A "Name=Value" setting kept for the output (IncludeHeaders, IncludeInternalHeaders: MIME headers are not written). */
    public void addOption(String option) {
        options.add(new OptionSet(option));
    }

    public void setSource(ContentSource source) {
        this.source = source;
    }

    /** The content to sign. */
    public void setPrefix(byte[] prefix) {
        this.prefix = prefix == null ? new byte[0] : prefix;
    }

    public void execute() {
        if (source == null || source.getPrivateKey() == null || source.getCertificate() == null)
            throw new CompressionException(1301, "No signing certificate with a private key was given.");
        PrivateKey key = source.getPrivateKey();
        X509Certificate cert = source.getCertificate();
        boolean ec = key.getAlgorithm().equals("EC");
        try {
            Signature s = Signature.getInstance(ec ? "SHA256withECDSA" : "SHA256withRSA");
            s.initSign(key);
            s.update(prefix);
            byte[] signature = s.sign();
            if (raw) {
                result = signature;
                return;
            }
            byte[] sha256 = seq(oid("2.16.840.1.101.3.4.2.1"), new byte[] { 5, 0 });
            byte[] sigAlg = ec ? seq(oid("1.2.840.10045.4.3.2")) : seq(oid("1.2.840.113549.1.1.1"), new byte[] { 5, 0 });
            byte[] encap = append ? seq(oid("1.2.840.113549.1.7.1"), tlv(0xA0, tlv(0x04, prefix))) : seq(oid("1.2.840.113549.1.7.1"));
            byte[] signer = seq(integer(BigInteger.ONE),
                    seq(cert.getIssuerX500Principal().getEncoded(), integer(cert.getSerialNumber())),
                    sha256, sigAlg, tlv(0x04, signature));
            byte[] signedData = seq(integer(BigInteger.ONE), tlv(0x31, sha256), encap, tlv(0xA0, cert.getEncoded()), tlv(0x31, signer));
            result = seq(oid("1.2.840.113549.1.7.2"), tlv(0xA0, signedData));
        } catch (CompressionException e) {
            throw e;
        } catch (Exception e) {
            throw new CompressionException(e, 1302, "Signing failed: " + e.getMessage());
        }
    }

    public byte[] toBytes() {
        return result;
    }

    // DER

    static byte[] tlv(int tag, byte[] content) {
        ByteWriter w = new ByteWriter();
        w.putTagged(content, tag);
        return w.toByteArray();
    }

    static byte[] seq(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts)
            out.write(p, 0, p.length);
        return tlv(0x30, out.toByteArray());
    }

    static byte[] integer(BigInteger v) {
        return tlv(0x02, v.toByteArray());
    }

    static byte[] oid(String dotted) {
        return tlv(0x06, KeyInfoEncoder.encodeOid(dotted));
    }
}
