package RenvaLin;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.Base64;
import java.util.Enumeration;

/**
 * A certificate or key taken from a store: a PFX (PKCS#12) or JKS key store, or a PEM file with an
 * unencrypted PKCS#8 private key (and optionally an X.509 certificate), from a file or given as
 * data. The subject picks the entry of a key store: "*" or "" the first with a private key, else
 * the alias or a text contained in the certificate's subject.
 */
class Certificate {
    public static final int PFX_FILE = 2;
    public static final int PFX_BLOB = 3;
    public static final int JKS_FILE = 4;
    public static final int JKS_BLOB = 5;
    public static final int PEM_KEY_FILE = 6;
    public static final int PEM_KEY_BLOB = 7;
    public static final int AUTO = 99;

    private int storeType = AUTO;
    private byte[] store = new byte[0];
    private String storePassword = "";
    private String subject = "";
    private boolean loaded;
    private PrivateKey privateKey;
    private PublicKey publicKey;
    private X509Certificate x509;

    public Certificate() {
    }

    /** store is a file name for the file types, the data (PEM text, or base64 of a key store) for the others. */
    public Certificate(int storeType, String store, String storePassword, String subject) {
        this.storeType = storeType;
        this.store = storeType == PFX_BLOB || storeType == JKS_BLOB ? TextUtil.decodeBytes(store) : StringUtil2.toBytes(store);
        this.storePassword = storePassword == null ? "" : storePassword;
        this.subject = subject == null ? "" : subject;
    }

    public int getStoreType() {
        return storeType;
    }

    public void setStoreType(int storeType) {
        this.storeType = storeType;
        loaded = false;
    }

    public byte[] getStore() {
        return store;
    }

    public void setStore(byte[] store) {
        this.store = store == null ? new byte[0] : store;
        loaded = false;
    }

    public String getStorePassword() {
        return storePassword;
    }

    public void setStorePassword(String storePassword) {
        this.storePassword = storePassword == null ? "" : storePassword;
        loaded = false;
    }

    public String getSubject() {
        return x509 != null ? x509.getSubjectX500Principal().getName() : subject;
    }

    public void setSubject(String subject) {
        this.subject = subject == null ? "" : subject;
        loaded = false;
    }

    public boolean hasPrivateKey() {
        load();
        return privateKey != null;
    }

    public PrivateKey getPrivateKey() {
        load();
        return privateKey;
    }

    public PublicKey getPublicKey() {
        load();
        return publicKey;
    }

    public X509Certificate getX509() {
        load();
        return x509;
    }

    /** A bare key without an X.509 certificate. */
    public boolean isKeyOnly() {
        load();
        return x509 == null;
    }

    /** 1 RSA, 2 DSA, 3 ECDSA, 4 EdDSA, 0 when there is no key. */
    public int getKeyAlgorithm() {
        load();
        PublicKey k = publicKey;
        if (k == null)
            return 0;
        String a = k.getAlgorithm();
        if (a.equals("RSA"))
            return 1;
        if (a.equals("DSA"))
            return 2;
        if (a.equals("EC"))
            return 3;
        if (a.equals("EdDSA") || a.equals("Ed25519") || a.equals("Ed448"))
            return 4;
        return 0;
    }

    private byte[] data() throws Exception {
        boolean file = storeType == PFX_FILE || storeType == JKS_FILE || storeType == PEM_KEY_FILE;
        if (storeType == AUTO) {
            String s = StringUtil2.toText(store).trim();
            file = !s.startsWith("-----") && s.length() < 4096 && s.indexOf('\n') < 0 && Files.isRegularFile(Paths.get(s));
        }
        return file ? Files.readAllBytes(Paths.get(StringUtil2.toText(store).trim())) : store;
    }

    private synchronized void load() {
        if (loaded)
            return;
        loaded = true;
        privateKey = null;
        publicKey = null;
        x509 = null;
        if (store.length == 0)
            return;
        try {
            byte[] b = data();
            boolean pem = storeType == PEM_KEY_FILE || storeType == PEM_KEY_BLOB
                    || (storeType == AUTO && StringUtil2.toText(b).trim().startsWith("-----"));
            if (pem)
                loadPem(StringUtil2.toText(b));
            else
                loadKeyStore(b, storeType == JKS_FILE || storeType == JKS_BLOB ? "JKS" : "PKCS12");
        } catch (ComponentException e) {
            throw e;
        } catch (Exception e) {
            throw new ComponentException(1300, "Could not load the certificate: " + CompressionException.messageOf(e));
        }
    }

    private void loadKeyStore(byte[] b, String type) throws Exception {
        KeyStore ks;
        try {
            ks = KeyStore.getInstance(type);
            ks.load(new ByteArrayInputStream(b), storePassword.toCharArray());
        } catch (Exception e) {
            if (storeType != AUTO)
                throw e;
            ks = KeyStore.getInstance("JKS");
            ks.load(new ByteArrayInputStream(b), storePassword.toCharArray());
        }
        for (Enumeration<String> e = ks.aliases(); e.hasMoreElements();) {
            String alias = e.nextElement();
            java.security.cert.Certificate c = ks.getCertificate(alias);
            X509Certificate cert = c instanceof X509Certificate ? (X509Certificate) c : null;
            boolean any = subject.length() == 0 || subject.equals("*");
            boolean match = any || alias.equalsIgnoreCase(subject)
                    || (cert != null && cert.getSubjectX500Principal().getName().toLowerCase().contains(subject.toLowerCase()));
            if (!match || (any && !ks.isKeyEntry(alias)))
                continue;
            if (ks.isKeyEntry(alias))
                privateKey = (PrivateKey) ks.getKey(alias, storePassword.toCharArray());
            x509 = cert;
            publicKey = cert != null ? cert.getPublicKey() : null;
            return;
        }
        throw new ComponentException(1300, "No certificate matching \"" + subject + "\" was found in the store.");
    }

    private void loadPem(String text) throws Exception {
        int i = 0;
        while (true) {
            int begin = text.indexOf("-----BEGIN ", i);
            if (begin < 0)
                break;
            int labelEnd = text.indexOf("-----", begin + 11);
            String label = text.substring(begin + 11, labelEnd);
            int end = text.indexOf("-----END " + label + "-----", labelEnd);
            if (end < 0)
                throw new ComponentException(1300, "Unterminated PEM block " + label + ".");
            byte[] der = Base64.getMimeDecoder().decode(text.substring(labelEnd + 5, end).trim());
            if (label.equals("CERTIFICATE")) {
                x509 = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der));
                publicKey = x509.getPublicKey();
            } else if (label.equals("PRIVATE KEY")) {
                privateKey = pkcs8(der);
            } else {
                throw new ComponentException(1300, "Unsupported PEM block " + label + " (an unencrypted PKCS#8 PRIVATE KEY is needed).");
            }
            i = end + 9;
        }
        if (privateKey == null && x509 == null)
            throw new ComponentException(1300, "No key was found in the PEM data.");
        if (publicKey == null && privateKey != null)
            publicKey = publicOf(privateKey);
    }

    private static PrivateKey pkcs8(byte[] der) throws Exception {
        for (String alg : new String[] { "RSA", "EC", "Ed25519", "Ed448", "DSA" }) {
            try {
                return KeyFactory.getInstance(alg).generatePrivate(new PKCS8EncodedKeySpec(der));
            } catch (Exception e) {
                // not this algorithm
            }
        }
        throw new ComponentException(1300, "The private key's algorithm is not supported.");
    }

    /** The public key of a private key (RSA CRT, EC and EdDSA keys). */
    static PublicKey publicOf(PrivateKey k) throws Exception {
        if (k instanceof RSAPrivateCrtKey) {
            RSAPrivateCrtKey r = (RSAPrivateCrtKey) k;
            return KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(r.getModulus(), r.getPublicExponent()));
        }
        return SshKeyUtil.derivePublicKey(k);
    }
}
