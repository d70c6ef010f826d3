package RenvaLin;

import java.security.KeyStore;
import java.security.cert.CertPath;
import java.security.cert.CertPathValidator;
import java.security.cert.CertStore;
import java.security.cert.CertificateFactory;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.PKIXParameters;
import java.security.cert.PKIXRevocationChecker;
import java.security.cert.TrustAnchor;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * Validates a certificate chain with PKIX: the certificate, the issuer certificates (PEM texts) and
 * the trust anchors (the PEM certificates of trusted, else the JDK's cacerts). Revocation is checked
 * when flags ask for it: FLAG_OCSP (OCSP, from the certificates' responders or ocspUrl) and FLAG_CRL
 * (CRLs, from crlData as PEM/DER when given, else from the distribution points); FLAG_SOFT_FAIL
 * accepts certificates whose status cannot be found.
 */
class CertificateVerifier {
    public static final int FLAG_OCSP = 1, FLAG_CRL = 2, FLAG_SOFT_FAIL = 4;
    /** Results: 0 the chain is valid, else the reason. */
    public static final int VALID = 0, NOT_TRUSTED = 1, REVOKED = 2, ERROR = 3;

    public static int verifyChain(CertificateData certificate, Vector issuers, String trusted, String crlData, int timeout,
            String ocspUrl, String proxy, String[] address, String[] reason, int flags) {
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            List<X509Certificate> path = new ArrayList<X509Certificate>();
            path.add(certificate.getCertificate());
            for (int i = 0; issuers != null && i < issuers.size(); i++) {
                Vector c = CertificateData.parseCertificates(StringUtil2.toBytes((String) issuers.get(i)));
                for (int j = 0; j < c.size(); j++)
                    if (!path.contains(c.get(j)))
                        path.add((X509Certificate) c.get(j));
            }
            Set<TrustAnchor> anchors = new HashSet<TrustAnchor>();
            if (!StringUtil2.isEmpty(trusted)) {
                Vector t = CertificateData.parseCertificates(StringUtil2.toBytes(trusted));
                for (int i = 0; i < t.size(); i++)
                    anchors.add(new TrustAnchor((X509Certificate) t.get(i), null));
            } else {
                KeyStore ks = KeyStore.getInstance("PKCS12");
                java.io.File cacerts = new java.io.File(System.getProperty("java.home"), "lib/security/cacerts");
                try (java.io.InputStream in = new java.io.FileInputStream(cacerts)) {
                    ks.load(in, null);
                }
                for (java.util.Enumeration<String> e = ks.aliases(); e.hasMoreElements();) {
                    java.security.cert.Certificate c = ks.getCertificate(e.nextElement());
                    if (c instanceof X509Certificate)
                        anchors.add(new TrustAnchor((X509Certificate) c, null));
                }
            }
            // the path ends below a trust anchor: drop certificates that are anchors themselves
            while (path.size() > 1 && isAnchor(anchors, path.get(path.size() - 1)))
                path.remove(path.size() - 1);
            if (path.size() == 1 && isAnchor(anchors, path.get(0))) {
                reason[0] = "The certificate is a trusted certificate.";
                return VALID;
            }
            CertPath cp = cf.generateCertPath(path);
            PKIXParameters params = new PKIXParameters(anchors);
            boolean revocation = (flags & (FLAG_OCSP | FLAG_CRL)) != 0;
            params.setRevocationEnabled(revocation);
            CertPathValidator v = CertPathValidator.getInstance("PKIX");
            if (revocation) {
                PKIXRevocationChecker rc = (PKIXRevocationChecker) v.getRevocationChecker();
                EnumSet<PKIXRevocationChecker.Option> opts = EnumSet.noneOf(PKIXRevocationChecker.Option.class);
                if ((flags & FLAG_OCSP) == 0)
                    opts.add(PKIXRevocationChecker.Option.PREFER_CRLS);
                if ((flags & FLAG_OCSP) == 0 || (flags & FLAG_CRL) == 0)
                    opts.add(PKIXRevocationChecker.Option.NO_FALLBACK);
                if ((flags & FLAG_SOFT_FAIL) != 0)
                    opts.add(PKIXRevocationChecker.Option.SOFT_FAIL);
                rc.setOptions(opts);
                if (!StringUtil2.isEmpty(ocspUrl))
                    rc.setOcspResponder(new java.net.URI(ocspUrl));
                params.addCertPathChecker(rc);
                if (!StringUtil2.isEmpty(crlData)) {
                    byte[] b = crlData.contains("-----BEGIN") ? StringUtil2.toBytes(crlData) : crlData.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
                    Collection<X509CRL> crls = new ArrayList<X509CRL>();
                    for (Object o : cf.generateCRLs(new java.io.ByteArrayInputStream(b)))
                        crls.add((X509CRL) o);
                    params.addCertStore(CertStore.getInstance("Collection", new CollectionCertStoreParameters(crls)));
                }
            }
            v.validate(cp, params);
            reason[0] = "The certificate chain is valid.";
            return VALID;
        } catch (java.security.cert.CertPathValidatorException e) {
            reason[0] = e.getMessage();
            if (e.getReason() == java.security.cert.CertPathValidatorException.BasicReason.REVOKED)
                return REVOKED;
            return NOT_TRUSTED;
        } catch (Exception e) {
            reason[0] = CompressionException.describe(e);
            return ERROR;
        }
    }

    private static boolean isAnchor(Set<TrustAnchor> anchors, X509Certificate c) {
        for (TrustAnchor a : anchors)
            if (c.equals(a.getTrustedCert()))
                return true;
        return false;
    }
}
