package RenvaLin;

/** A certificate chosen to sign with: its subject and the key of its public key (private when known). */
class SignerCertificate {
    public final RawCertificate certificate;
    public final String subject;
    public CryptoKey key;

    public SignerCertificate(RawCertificate certificate) {
        this.certificate = certificate;
        this.subject = certificate.subject;
        this.key = new CryptoKey(subject, null, certificate.certificate.getPublicKey());
    }
}
