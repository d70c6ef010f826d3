package RenvaLin;

/**
 * A further check of a server certificate that a sign-in's settings apply after the trust
 * verdict: isEnabled() tells whether it pins certificates itself (then the SSLServerCert check is
 * the pinned one), validate() may change the verdict in accept[0].
 */
public interface CertificateValidator {
  boolean isEnabled();

  /** Checks the certificate (DER); cache holds what an earlier check kept, or null; the log may be null. */
  void validate(LogWriter log, byte[] certificate, Object cache, boolean[] accept) throws ProviderException;
}
