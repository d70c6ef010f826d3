package RenvaLin;

class CellRefs {
	public SignerCertificate styleInfo = null;

	public CryptoKey rowInfo = null;

	public CellRefs() {
	}
}
