package RenvaLin;

/**
 * Decides for a storage client whether to accept a server's TLS certificate: the SSLServerCert of
 * the request or connection decides (ProviderBase.verifyCertificate), else the system's trust
 * store; the decision goes to the client's log.
 */
public class CertificateHandler {
	private final StorageHelper.LogTarget log;
	private final StorageConnection settings;

	public CertificateHandler(StorageHelper.LogTarget log, StorageConnection settings) {
		this.log = log;
		this.settings = settings;
	}

	public void verify(byte[] cert, String subjectName, String issuerName, String status, boolean[] accept) {
		accept[0] = ProviderBase.verifyCertificate(settings.getContext(), cert, accept[0]);
		log.log(3, "Server certificate " + subjectName + " (issuer " + issuerName + ", " + status + ") "
				+ (accept[0] ? "accepted." : "rejected."), "SSL");
	}
}
