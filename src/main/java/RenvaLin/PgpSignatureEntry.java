package RenvaLin;

/**
 * One signature of an OpenPGP message with the data it covers: the signer fills in signature (a
 * signature packet body) for the data; the verifier checks it and sets verified and signerKeyId.
 */
class PgpSignatureEntry {
    public SignatureInput data;
    /** The OpenPGP hash algorithm id (8 SHA-256). */
    public int hashAlgorithm = 8;
    /** 0 binary document, 1 text document. */
    public int signatureType = 0;
    /** The body of the signature packet. */
    public byte[] signature;
    public boolean verified;
    public String signerKeyId = "";

    public PgpSignatureEntry(SignatureInput data) {
        this.data = data;
    }
}
