package RenvaLin;

class CertificateEntry
{
    public CryptoKey stylesPart = null;
    public SignerCertificate sheetPart = null;
    public CertificateStore workbookPart = null;
    public CellRefs sharedStringsPart = null;
    public CertificateList themePart = null;
    public CertificateKeyPair relsPart = null;
    public KeyedCertificateList contentTypes = null;
    public byte[] bytes = ByteArrays.EMPTY_BYTES;
}
