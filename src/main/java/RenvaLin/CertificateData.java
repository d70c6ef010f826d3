package RenvaLin;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Vector;

/**
 * A certificate with its chain and, when the store has it, its private key. Store types: 2 PKCS #12
 * file, 3 PKCS #12 blob, 4 JKS file, 5 JKS blob, 6 PEM file, 7 PEM blob (certificates and an
 * unencrypted PKCS #8 "PRIVATE KEY" or PKCS #1 "RSA PRIVATE KEY"). The subject selects the entry: a
 * part of the subject name, an alias, or "*" for the first entry with a private key (else the
 * first certificate).
 */
class CertificateData {
    private X509Certificate certificate;
    private Certificate[] chain = new Certificate[0];
    private PrivateKey privateKey;
    private String alias = "";

    /** A certificate from its DER encoding or PEM text. */
    public CertificateData(byte[] encoded) {
        Vector certs = parseCertificates(encoded);
        if (certs.size() == 0)
            throw new CompressionException(270, "No certificate was found in the data.");
        certificate = (X509Certificate) certs.get(0);
        chain = (Certificate[]) certs.toArray(new Certificate[certs.size()]);
        alias = certificate.getSubjectX500Principal().getName();
    }

    public CertificateData(int storeType, String store, String password, String subject) {
        char[] pwd = password == null ? new char[0] : password.toCharArray();
        try {
            switch (storeType) {
            case 2:
            case 3:
            case 4:
            case 5: {
                KeyStore ks = KeyStore.getInstance(storeType <= 3 ? "PKCS12" : "JKS");
                try (InputStream in = storeType % 2 == 0 ? new FileInputStream(store) : new ByteArrayInputStream(blob(store))) {
                    ks.load(in, pwd);
                }
                selectFromKeyStore(ks, pwd, subject);
                break;
            }
            case 6:
            case 7: {
                byte[] pem = storeType == 6 ? java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(store))
                        : store.getBytes(StandardCharsets.ISO_8859_1);
                Vector certs = parseCertificates(pem);
                int idx = indexOf(certs, subject);
                if (idx < 0)
                    throw new CompressionException(271, "No certificate in the store matches the given subject.");
                certificate = (X509Certificate) certs.get(idx);
                certs.remove(idx);
                certs.add(0, certificate);
                chain = (Certificate[]) certs.toArray(new Certificate[certs.size()]);
                privateKey = parsePrivateKey(new String(pem, StandardCharsets.ISO_8859_1), certificate.getPublicKey().getAlgorithm());
                alias = certificate.getSubjectX500Principal().getName();
                break;
            }
            default:
                throw new CompressionException(270, "Unsupported certificate store type " + storeType + ".");
            }
        } catch (CompressionException e) {
            throw e;
        } catch (Exception e) {
            throw new CompressionException(e, 270, "The certificate store could not be read: " + e.getMessage());
        }
    }

    // A blob given as base64 text, or as the bytes themselves.
    private static byte[] blob(String store) {
        try {
            return Base64.getMimeDecoder().decode(store);
        } catch (IllegalArgumentException e) {
            return store.getBytes(StandardCharsets.ISO_8859_1);
        }
    }

    private void selectFromKeyStore(KeyStore ks, char[] pwd, String subject) throws Exception {
        String first = null, firstWithKey = null, match = null;
        for (Enumeration<String> e = ks.aliases(); e.hasMoreElements();) {
            String a = e.nextElement();
            Certificate c = ks.getCertificate(a);
            if (!(c instanceof X509Certificate))
                continue;
            if (first == null)
                first = a;
            if (firstWithKey == null && ks.isKeyEntry(a))
                firstWithKey = a;
            if (match == null && matches((X509Certificate) c, a, subject))
                match = a;
        }
        String chosen = isAny(subject) ? (firstWithKey != null ? firstWithKey : first) : match;
        if (chosen == null)
            throw new CompressionException(271, "No certificate in the store matches the given subject.");
        alias = chosen;
        certificate = (X509Certificate) ks.getCertificate(chosen);
        Certificate[] c = ks.getCertificateChain(chosen);
        chain = c != null ? c : new Certificate[] { certificate };
        if (ks.isKeyEntry(chosen))
            privateKey = (PrivateKey) ks.getKey(chosen, pwd);
    }

    private static boolean isAny(String subject) {
        return subject == null || subject.length() == 0 || subject.equals("*");
    }

    private static boolean matches(X509Certificate c, String alias, String subject) {
        if (isAny(subject))
            return true;
        String name = c.getSubjectX500Principal().getName();
        return alias.equalsIgnoreCase(subject) || name.equalsIgnoreCase(subject)
                || name.toLowerCase().contains(subject.toLowerCase());
    }

    private static int indexOf(Vector certs, String subject) {
        for (int i = 0; i < certs.size(); i++)
            if (matches((X509Certificate) certs.get(i), "", subject))
                return i;
        return -1;
    }

    /** The certificates of DER bytes or of PEM text (one or more CERTIFICATE blocks). */
    static Vector parseCertificates(byte[] data) {
        Vector v = new Vector();
        try {
            CertificateFactory f = CertificateFactory.getInstance("X.509");
            String text = new String(data, StandardCharsets.ISO_8859_1);
            if (text.contains("-----BEGIN CERTIFICATE-----")) {
                int from = 0;
                while (true) {
                    int b = text.indexOf("-----BEGIN CERTIFICATE-----", from);
                    if (b < 0)
                        break;
                    int e = text.indexOf("-----END CERTIFICATE-----", b);
                    if (e < 0)
                        throw new CompressionException(270, "A PEM certificate has no END line.");
                    e += 25;
                    v.add(f.generateCertificate(new ByteArrayInputStream(text.substring(b, e).getBytes(StandardCharsets.ISO_8859_1))));
                    from = e;
                }
            } else if (data.length > 0) {
                Collection<? extends Certificate> all = f.generateCertificates(new ByteArrayInputStream(data));
                v.addAll(all);
            }
        } catch (CompressionException e) {
            throw e;
        } catch (Exception e) {
            throw new CompressionException(e, 270, "The certificate data is invalid: " + e.getMessage());
        }
        return v;
    }

    // An unencrypted PKCS #8 key, or a PKCS #1 RSA key wrapped into PKCS #8.
    static PrivateKey parsePrivateKey(String pem, String algorithm) throws Exception {
        byte[] der = pemBlock(pem, "PRIVATE KEY");
        if (der == null) {
            byte[] rsa = pemBlock(pem, "RSA PRIVATE KEY");
            if (rsa == null)
                return null;
            ByteWriter alg = new ByteWriter();
            alg.putTagged(KeyInfoEncoder.encodeOid("1.2.840.113549.1.1.1"), 0x06);
            alg.writeEmptyElement(0x05);
            alg.wrapSequence();
            ByteWriter w = new ByteWriter();
            w.putTagged(new byte[] { 0 }, 0x02);
            w.put(alg);
            w.putOctetString(rsa);
            w.wrapSequence();
            der = w.toByteArray();
            algorithm = "RSA";
        }
        return KeyFactory.getInstance(algorithm).generatePrivate(new PKCS8EncodedKeySpec(der));
    }

    private static byte[] pemBlock(String pem, String type) {
        String begin = "-----BEGIN " + type + "-----", end = "-----END " + type + "-----";
        int b = pem.indexOf(begin);
        if (b < 0)
            return null;
        int e = pem.indexOf(end, b);
        if (e < 0)
            return null;
        return Base64.getMimeDecoder().decode(pem.substring(b + begin.length(), e));
    }

    /** The certificate as PEM text. */
    static String toPem(Certificate c) {
        try {
            return "-----BEGIN CERTIFICATE-----\r\n" + Base64.getMimeEncoder(64, new byte[] { 13, 10 }).encodeToString(c.getEncoded())
                    + "\r\n-----END CERTIFICATE-----";
        } catch (Exception e) {
            throw new CompressionException(e);
        }
    }

    public X509Certificate getCertificate() {
        return certificate;
    }

    public Certificate[] getChain() {
        return chain;
    }

    public PrivateKey getPrivateKey() {
        return privateKey;
    }

    public boolean hasPrivateKey() {
        return privateKey != null;
    }

    public String getAlias() {
        return alias;
    }

    public String getSubject() {
        return certificate.getSubjectX500Principal().getName();
    }

    public String getIssuer() {
        return certificate.getIssuerX500Principal().getName();
    }

    public byte[] getEncoded() {
        try {
            return certificate.getEncoded();
        } catch (Exception e) {
            throw new CompressionException(e);
        }
    }

    /** The key type a client certificate offers in a TLS handshake (RSA, EC, EdDSA...). */
    public String getClientKeyType() {
        String a = certificate.getPublicKey().getAlgorithm();
        return a.equals("EC") ? "EC" : a;
    }

    /** The key type a server certificate offers (the same names). */
    public String getServerKeyType() {
        return getClientKeyType();
    }
}
