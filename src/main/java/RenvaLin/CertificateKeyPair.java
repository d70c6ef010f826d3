package RenvaLin;

/** A certificate with the key it was paired with when loaded (a PEM file holding both). */
class CertificateKeyPair {
    public SignerCertificate certificate;
    public CryptoKey key;

    public CertificateKeyPair(SignerCertificate certificate, CryptoKey key) {
        this.certificate = certificate;
        this.key = key;
        if (certificate != null && key != null)
            certificate.key = key;
    }
}
