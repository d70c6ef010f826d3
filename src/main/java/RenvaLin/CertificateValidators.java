package RenvaLin;

import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/** The certificate checks of the sign-ins. */
public class CertificateValidators {
  /**
   * The default: no pinning of its own; refuses a certificate outside its validity period and writes
   * the verdict with the certificate's subject to the log.
   */
  public static final CertificateValidator DEFAULT = new CertificateValidator() {
    public boolean isEnabled() {
      return false;
    }

    public void validate(LogWriter log, byte[] certificate, Object cache, boolean[] accept) throws ProviderException {
      if (certificate == null || accept == null || accept.length == 0) {
        return;
      }
      String subject = "";
      try {
        X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
            .generateCertificate(new java.io.ByteArrayInputStream(certificate));
        subject = cert.getSubjectX500Principal().getName();
        cert.checkValidity();
      } catch (java.security.cert.CertificateExpiredException | java.security.cert.CertificateNotYetValidException e) {
        accept[0] = false;
      } catch (java.security.cert.CertificateException e) {
        throw new ProviderException("500", "The server certificate could not be read: " + e.getMessage(), e);
      }
      if (log != null) {
        log.write(3, "SSL", "Server certificate " + subject + (accept[0] ? " accepted." : " refused."));
      }
    }
  };
}
