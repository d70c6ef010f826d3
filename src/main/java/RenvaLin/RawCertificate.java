package RenvaLin;

import java.security.cert.X509Certificate;

/** An X.509 certificate as it was read, with its subject name. */
class RawCertificate {
    public final X509Certificate certificate;
    public final String subject;

    public RawCertificate(X509Certificate certificate) {
        this.certificate = certificate;
        this.subject = certificate.getSubjectX500Principal().getName();
    }

    public byte[] getEncoded() {
        try {
            return certificate.getEncoded();
        } catch (Exception e) {
            throw new CompressionException(e);
        }
    }
}
