package RenvaLin;

import java.security.PublicKey;

/** An EdDSA public key (RFC 8032 encoding) with its X.509 SubjectPublicKeyInfo encoding (RFC 8410). */
class EdDsaPublicKey implements PublicKey {
    private static final long serialVersionUID = 1L;
    private final byte[] keyBytes;
    private final CurveSpec spec;

    public EdDsaPublicKey(byte[] keyBytes, CurveSpec spec) {
        if (keyBytes == null || keyBytes.length != spec.getKeyLength())
            throw new CompressionException(280, spec.getName() + " public keys are " + spec.getKeyLength() + " bytes long.");
        this.keyBytes = keyBytes.clone();
        this.spec = spec;
    }

    @Override
    public String getAlgorithm() {
        return "EdDSA";
    }

    @Override
    public String getFormat() {
        return "X.509";
    }

    @Override
    public byte[] getEncoded() {
        ByteWriter alg = new ByteWriter();
        alg.putTagged(KeyInfoEncoder.encodeOid(spec.getOid()), 0x06);
        alg.wrapSequence();
        byte[] bits = new byte[keyBytes.length + 1];
        System.arraycopy(keyBytes, 0, bits, 1, keyBytes.length);
        ByteWriter w = new ByteWriter();
        w.put(alg);
        w.putTagged(bits, 0x03);
        w.wrapSequence();
        return w.toByteArray();
    }

    public byte[] getKeyBytes() {
        return keyBytes.clone();
    }

    public int getBitLength() {
        return keyBytes.length * 8;
    }

    public CurveSpec getParams() {
        return spec;
    }
}
