package RenvaLin;

import java.security.KeyStore;

/**
 * A key store (PKCS #12 or JKS): its certificates, their entry names (keyNames, parallel), the
 * selected certificate and its key, which is loaded from the store entry.
 */
class CertificateStore extends KeyedCertificateList {
    final KeyStore keyStore;
    private final char[] password;

    public CertificateStore(KeyStore keyStore, char[] password) {
        this.keyStore = keyStore;
        this.password = password;
        key = new CryptoKey("", null, null);
        key.store = keyStore;
        key.password = password;
    }

    /** The name of the store entry of a key name (entry names are case-insensitive in PKCS #12). */
    public String resolveKeyName(String name) {
        try {
            for (java.util.Enumeration<String> e = keyStore.aliases(); e.hasMoreElements();) {
                String a = e.nextElement();
                if (a.equalsIgnoreCase(name))
                    return a;
            }
        } catch (Exception e) {
            throw new CompressionException(e);
        }
        return name;
    }

    /** Forgets the selected certificate and its key. */
    public void reset() {
        selected = null;
        key = new CryptoKey("", null, null);
        key.store = keyStore;
        key.password = password;
    }
}
