/*
 * Wraps raw EdDSA private and public key bytes with their curve parameters as a
 * java.security.PrivateKey; the PKCS#8 encoding is rebuilt on each getEncoded call from the
 * curve's OID and both byte arrays.
 */
package RenvaLin;

import java.security.PrivateKey;

class EdDsaPrivateKey implements PrivateKey {

    private byte[] privateKeyBytes;
    private byte[] publicKeyBytes;
    private String curveName;
    private CurveSpec params;

    /**
     * Arrays are stored as given, not copied, and getPrivateKeyBytes hands back that same array.
     */
    public EdDsaPrivateKey(byte[] privateKeyBytes, byte[] publicKeyBytes, String curveName, CurveSpec params) {
        this.params = params;
        this.privateKeyBytes = privateKeyBytes;
        this.publicKeyBytes = publicKeyBytes;
        this.curveName = curveName;
    }

    @Override
    public String getAlgorithm() {
        return "EdDSA";
    }

    @Override
    public String getFormat() {
        return "PKCS#8";
    }

    @Override
    public byte[] getEncoded() {
        KeyInfoEncoder priv = new KeyInfoEncoder();
        priv.algorithm = EdDsaKey.getOid(this.params.getCurveId());
        priv.privateKey = this.privateKeyBytes;
        priv.publicKey = this.publicKeyBytes;
        return priv.encode();
    }

    public int getBitLength() {
        if(this.privateKeyBytes == null)
            return 0;
        // Counts bytes times eight, so a 32-byte key reports 256; a null key reports 0.
        return this.privateKeyBytes.length * 8;
    }

    public byte[] getPrivateKeyBytes() {
        return this.privateKeyBytes;
    }

    public CurveSpec getParams() {
        return this.params;
    }
}
