package RenvaLin;

import java.security.Key;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;

/**
 * A named key: a private key with its public key, or a public key alone. A key bound to a key store
 * is loaded from the store entry of its name (CertificateUtil.setKeyName).
 */
class CryptoKey {
    private String name = "";
    private PrivateKey privateKey;
    private PublicKey publicKey;
    KeyStore store;
    char[] password;

    public CryptoKey(String name, PrivateKey privateKey, PublicKey publicKey) {
        this.name = name == null ? "" : name;
        this.privateKey = privateKey;
        this.publicKey = publicKey;
    }

    public String getName() {
        return name;
    }

    void setName(String name) {
        this.name = name == null ? "" : name;
        if (store != null) {
            try {
                Key k = store.getKey(this.name, password);
                Certificate c = store.getCertificate(this.name);
                privateKey = k instanceof PrivateKey ? (PrivateKey) k : null;
                publicKey = c == null ? null : c.getPublicKey();
            } catch (Exception e) {
                throw new CompressionException(e, 272, "The key \"" + name + "\" could not be read: " + e.getMessage());
            }
        }
    }

    public boolean isPrivate() {
        return privateKey != null;
    }

    public PrivateKey getPrivate() {
        return privateKey;
    }

    public PublicKey getPublic() {
        return publicKey;
    }

    /** The public part of the key. */
    public CryptoKey getPublicKey() {
        return new CryptoKey(name, null, publicKey);
    }

    /** Whether both keys have the same public key. */
    public boolean matches(CryptoKey other) {
        return other != null && publicKey != null && other.publicKey != null
                && java.util.Arrays.equals(publicKey.getEncoded(), other.publicKey.getEncoded());
    }
}
