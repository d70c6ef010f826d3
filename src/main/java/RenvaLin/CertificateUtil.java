package RenvaLin;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Loads certificate containers into a SignatureContainer: PKCS #12 and JKS key stores (a
 * CertificateStore entry), PEM text (a certificate with its key as a CertificateKeyPair, or certificates and
 * keys as entries of their own), PKCS #7 certs-only messages (a CertificateList; as base64 text they
 * set isP7Ext) and single DER certificates. Also finds certificates by subject.
 */
class CertificateUtil {
    /**
     * Loads data into the container; context gets the kind of data (PKCS12, JKS, PEM, PKCS7, X509);
     * ec[0] is 0, or the error code when the data is none of them.
     */
    public static void load(SignatureContainer container, byte[] data, String password, BufferList context, boolean[] isP7Ext, int[] ec) {
        ec[0] = 0;
        isP7Ext[0] = false;
        char[] pwd = password == null ? new char[0] : password.toCharArray();
        try {
            if (data == null || data.length == 0)
                throw new CompressionException(270, "There is no certificate data.");
            String text = new String(data, StandardCharsets.ISO_8859_1);
            if (data.length >= 4 && (data[0] & 0xFF) == 0xFE && (data[1] & 0xFF) == 0xED) {
                loadStore(container, "JKS", data, pwd);
                context.set("JKS");
            } else if (text.contains("-----BEGIN ")) {
                if (text.contains("-----BEGIN PKCS7-----")) {
                    loadList(container, decode(text));
                    isP7Ext[0] = true;
                    context.set("PKCS7");
                } else {
                    loadPem(container, text, pwd);
                    context.set("PEM");
                }
            } else if (data[0] == 0x30 && isPkcs12(data, pwd)) {
                loadStore(container, "PKCS12", data, pwd);
                context.set("PKCS12");
            } else if (data[0] == 0x30) {
                Collection<? extends Certificate> certs = certificates(data);
                if (certs.size() == 1 && !isPkcs7(data)) {
                    container.addEntry(entryOf((X509Certificate) certs.iterator().next()));
                    context.set("X509");
                } else {
                    loadList(container, data);
                    context.set("PKCS7");
                }
            } else {
                byte[] bin = decode(text);
                loadList(container, bin);
                isP7Ext[0] = true;
                context.set("PKCS7");
            }
        } catch (CompressionException e) {
            ec[0] = e.getCode() == 0 ? 270 : e.getCode();
            context.set(e.getMessage());
        } catch (Exception e) {
            ec[0] = 270;
            context.set("The certificate data could not be read: " + e.getMessage());
        }
    }

    private static boolean isPkcs12(byte[] data, char[] pwd) {
        try {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(new ByteArrayInputStream(data), pwd);
            return true;
        } catch (java.io.IOException e) {
            if (e.getCause() instanceof java.security.UnrecoverableKeyException)
                throw new CompressionException(e, 272, "The password of the key store is wrong.");
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    private static boolean isPkcs7(byte[] data) {
        byte[] signedData = KeyInfoEncoder.encodeOid("1.2.840.113549.1.7.2");
        outer:
        for (int i = 0; i + signedData.length <= Math.min(data.length, 32); i++) {
            for (int j = 0; j < signedData.length; j++)
                if (data[i + j] != signedData[j])
                    continue outer;
            return true;
        }
        return false;
    }

    private static Collection<? extends Certificate> certificates(byte[] data) throws Exception {
        return CertificateFactory.getInstance("X.509").generateCertificates(new ByteArrayInputStream(data));
    }

    private static void loadStore(SignatureContainer container, String type, byte[] data, char[] pwd) throws Exception {
        KeyStore ks = KeyStore.getInstance(type);
        ks.load(new ByteArrayInputStream(data), pwd);
        CertificateStore store = new CertificateStore(ks, pwd);
        String keyEntry = null;
        for (Enumeration<String> e = ks.aliases(); e.hasMoreElements();) {
            String alias = e.nextElement();
            Certificate c = ks.getCertificate(alias);
            if (!(c instanceof X509Certificate))
                continue;
            store.certificates.add(new RawCertificate((X509Certificate) c));
            store.keyNames.add(ks.isKeyEntry(alias) ? alias : "");
            if (keyEntry == null && ks.isKeyEntry(alias))
                keyEntry = alias;
        }
        if (store.certificates.size() == 0)
            throw new CompressionException(270, "The key store holds no certificate.");
        int first = keyEntry == null ? 0 : store.keyNames.indexOf(keyEntry);
        store.selected = new SignerCertificate((RawCertificate) store.certificates.get(first));
        if (keyEntry != null)
            setKeyName(store.key, keyEntry);
        CertificateEntry entry = new CertificateEntry();
        entry.certificateStore = store;
        container.addEntry(entry);
    }

    private static void loadList(SignatureContainer container, byte[] pkcs7) throws Exception {
        CertificateList list = new CertificateList();
        for (Certificate c : certificates(pkcs7))
            list.certificates.add(new RawCertificate((X509Certificate) c));
        if (list.certificates.size() == 0)
            throw new CompressionException(270, "The message holds no certificate.");
        list.selected = new SignerCertificate((RawCertificate) list.certificates.get(0));
        CertificateEntry entry = new CertificateEntry();
        entry.certificateList = list;
        container.addEntry(entry);
    }

    private static void loadPem(SignatureContainer container, String text, char[] pwd) throws Exception {
        Vector certs = CertificateData.parseCertificates(text.getBytes(StandardCharsets.ISO_8859_1));
        PrivateKey key = null;
        if (text.contains("PRIVATE KEY-----")) {
            String alg = certs.size() > 0 ? ((X509Certificate) certs.get(0)).getPublicKey().getAlgorithm() : "RSA";
            key = CertificateData.parsePrivateKey(text, alg);
            if (key == null)
                throw new CompressionException(272, "The private key is encrypted or of an unknown form.");
        }
        if (certs.size() == 1 && key != null) {
            SignerCertificate signer = new SignerCertificate(new RawCertificate((X509Certificate) certs.get(0)));
            CertificateEntry entry = new CertificateEntry();
            entry.keyPair = new CertificateKeyPair(signer, new CryptoKey(signer.subject, key, signer.key.getPublic()));
            container.addEntry(entry);
            return;
        }
        for (int i = 0; i < certs.size(); i++)
            container.addEntry(entryOf((X509Certificate) certs.get(i)));
        if (key != null) {
            java.security.PublicKey pub = null;
            if (key instanceof java.security.interfaces.RSAPrivateCrtKey) {
                java.security.interfaces.RSAPrivateCrtKey k = (java.security.interfaces.RSAPrivateCrtKey) key;
                pub = java.security.KeyFactory.getInstance("RSA").generatePublic(
                        new java.security.spec.RSAPublicKeySpec(k.getModulus(), k.getPublicExponent()));
            }
            container.addKey(new CryptoKey("key", key, pub));
        }
        if (certs.size() == 0 && key == null)
            throw new CompressionException(270, "The PEM text holds no certificate or key.");
    }

    private static CertificateEntry entryOf(X509Certificate c) {
        CertificateEntry entry = new CertificateEntry();
        entry.certificate = new SignerCertificate(new RawCertificate(c));
        return entry;
    }

    /** The bytes of PEM text (the first block) or of base64 text. */
    public static byte[] decode(String text) {
        String t = text;
        int b = t.indexOf("-----BEGIN ");
        if (b >= 0) {
            int start = t.indexOf("-----", b + 11) + 5;
            int end = t.indexOf("-----END ", start);
            t = t.substring(start, end < 0 ? t.length() : end);
        }
        try {
            return Base64.getMimeDecoder().decode(t.trim());
        } catch (IllegalArgumentException e) {
            throw new CompressionException(e, 270, "The certificate text is not valid base64.");
        }
    }

    /**
     * The index of the first element whose subject matches: the whole subject, a part of it, or a
     * CN value (case ignored); elements are subject strings, RawCertificates or SignerCertificates.
     */
    public static int indexOfSubject(Vector items, String subject) {
        if (subject == null)
            return -1;
        String want = subject.trim().toLowerCase();
        for (int i = 0; i < items.size(); i++) {
            Object o = items.get(i);
            String s = o instanceof String ? (String) o : o instanceof RawCertificate ? ((RawCertificate) o).subject
                    : o instanceof SignerCertificate ? ((SignerCertificate) o).subject : null;
            if (s == null)
                continue;
            String have = s.toLowerCase();
            if (have.equals(want) || have.contains(want) || have.replace(", ", ",").contains(want.replace(", ", ",")))
                return i;
        }
        return -1;
    }

    /** Names the key; a key bound to a key store loads the store entry of that name. */
    public static void setKeyName(CryptoKey key, String name) {
        if (key != null)
            key.setName(name);
    }
}
