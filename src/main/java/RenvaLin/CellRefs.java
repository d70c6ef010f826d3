/*
 * Bundles a signer certificate with a crypto key; both fields stay null until assigned.
 */
package RenvaLin;

class CellRefs {
	public SignerCertificate certificate = null;

	public CryptoKey key = null;

	public CellRefs() {
	}
}
