package RenvaLin;

import java.security.PrivateKey;

class EdDsaPrivateKey implements PrivateKey {

    private byte[] privateKeyBytes;
    private byte[] publicKeyBytes;
    private String curveName;
    private EdDsaParameters params;

    public EdDsaPrivateKey(byte[] privateKeyBytes, byte[] publicKeyBytes, String curveName, EdDsaParameters params) {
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
        return "";
    }

    @Override
    public byte[] getEncoded() {
        KeyInfoEncoder priv = new KeyInfoEncoder();
        priv.algorithm = EdDsaKey.getOid(this.params.getName());
        priv.privateKey = this.privateKeyBytes;
        priv.publicKey = this.publicKeyBytes;
        return priv.encode();
    }

    public int getBitLength() {
        if(this.privateKeyBytes == null)
            return 0;
        return this.privateKeyBytes.length * 8;
    }

    public byte[] getPrivateKeyBytes() {
        return this.privateKeyBytes;
    }

    public EdDsaParameters getParams() {
        return this.params;
    }
}
