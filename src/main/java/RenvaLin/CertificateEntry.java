/*
 * Groups the optional certificate-related values of one entry; every reference starts null and
 * bytes starts as the shared empty array.
 */
package RenvaLin;

class CertificateEntry
{
    public CryptoKey key = null;
    public SignerCertificate certificate = null;
    public CertificateStore certificateStore = null;
    public CellRefs pairedCertificate = null;
    public CertificateList certificateList = null;
    public CertificateKeyPair keyPair = null;
    public KeyedCertificateList keyedCertificateList = null;
    public byte[] bytes = ByteArrays.EMPTY_BYTES;
}
