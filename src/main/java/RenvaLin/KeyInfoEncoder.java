package RenvaLin;

/**
 * Encodes a private key as PKCS #8 / RFC 5958 OneAsymmetricKey: SEQUENCE { version, AlgorithmIdentifier
 * { algorithm }, OCTET STRING { OCTET STRING privateKey }, [1] publicKey OPTIONAL }, the form of
 * RFC 8410 for Ed25519 and Ed448 (version 1 when the public key is included, else 0).
 */
class KeyInfoEncoder {
    /** The OID of the key algorithm, e.g. 1.3.101.112. */
    public String algorithm = "";
    public byte[] privateKey;
    public byte[] publicKey;

    public byte[] encode() {
        if (privateKey == null)
            throw new CompressionException(280, "There is no private key to encode.");
        ByteWriter w = new ByteWriter();
        w.putTagged(new byte[] { (byte) (publicKey != null ? 1 : 0) }, 0x02);
        ByteWriter alg = new ByteWriter();
        alg.putTagged(encodeOid(algorithm), 0x06);
        alg.wrapSequence();
        w.put(alg);
        ByteWriter key = new ByteWriter();
        key.putOctetString(privateKey);
        w.putOctetString(key.toByteArray());
        if (publicKey != null) {
            byte[] bits = new byte[publicKey.length + 1];
            System.arraycopy(publicKey, 0, bits, 1, publicKey.length);
            w.putTagged(bits, 0x81);
        }
        w.wrapSequence();
        return w.toByteArray();
    }

    /** The content bytes of an OBJECT IDENTIFIER in dotted form. */
    static byte[] encodeOid(String oid) {
        String[] arcs = StringUtil2.split(oid, ".");
        if (arcs.length < 2)
            throw new CompressionException(280, "Invalid object identifier: " + oid + ".");
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        long first = Long.parseLong(arcs[0]) * 40 + Long.parseLong(arcs[1]);
        writeArc(out, first);
        for (int i = 2; i < arcs.length; i++)
            writeArc(out, Long.parseLong(arcs[i]));
        return out.toByteArray();
    }

    private static void writeArc(java.io.ByteArrayOutputStream out, long v) {
        int n = 0;
        for (long t = v; t >= 0x80; t >>>= 7)
            n++;
        for (int i = n; i >= 0; i--)
            out.write((int) ((v >>> (7 * i)) & 0x7F) | (i > 0 ? 0x80 : 0));
    }
}
