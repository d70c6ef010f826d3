package RenvaLin;

/** Told of the TLS handshake of a connection. */
public interface SslEventListener {
	void onSslStatus(String message);

	/** The server's certificate; accept[0] holds the trust verdict and may be changed. */
	void onSslServerAuthentication(byte[] certificate, String subject, String issuer, String status, boolean[] accept);
}
