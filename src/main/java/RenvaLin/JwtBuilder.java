package RenvaLin;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.X509Certificate;

/**
 * Builds the client assertion of a certificate sign-in to Microsoft Entra ID: a JWT signed
 * (RS256) with the private key of a PFX/PKCS12 certificate file, whose x5t header is the
 * certificate's SHA-1 thumbprint.
 */
public class JwtBuilder {
  private int mode;
  private int certType;
  private String certFile;
  private String password;
  private String subject;
  private String audience = "";
  private String issuer = "";

  /** 2 = client assertion for a token request. */
  public void setMode(int mode) {
    this.mode = mode;
  }

  public void setCertificate(int type, String file, String password, String subject) {
    this.certType = type;
    this.certFile = file;
    this.password = password;
    this.subject = subject;
  }

  public void setCertificate(int type, String file, String password, String subject, String options) {
    setCertificate(type, file, password, subject);
  }

  public void setAudience(String audience) {
    this.audience = audience;
  }

  public void setIssuer(String issuer) {
    this.issuer = issuer;
  }

  public String build() throws ProviderException {
    try {
      KeyStore ks = KeyStore.getInstance("PKCS12");
      try (InputStream in = new FileInputStream(certFile)) {
        ks.load(in, password == null ? new char[0] : password.toCharArray());
      }
      String alias = null;
      for (java.util.Enumeration<String> e = ks.aliases(); e.hasMoreElements();) {
        String a = e.nextElement();
        X509Certificate c = (X509Certificate) ks.getCertificate(a);
        if (ks.isKeyEntry(a) && (subject == null || "*".equals(subject) || c.getSubjectX500Principal().getName().contains(subject))) {
          alias = a;
          break;
        }
      }
      if (alias == null) {
        throw new ValidationException("No certificate with a private key matching '" + subject + "' is in " + certFile + ".");
      }
      X509Certificate cert = (X509Certificate) ks.getCertificate(alias);
      PrivateKey key = (PrivateKey) ks.getKey(alias, password == null ? new char[0] : password.toCharArray());
      java.util.Base64.Encoder b64 = java.util.Base64.getUrlEncoder().withoutPadding();
      String x5t = b64.encodeToString(MessageDigest.getInstance("SHA-1").digest(cert.getEncoded()));
      long now = System.currentTimeMillis() / 1000L;
      String header = "{\"alg\":\"RS256\",\"typ\":\"JWT\",\"x5t\":\"" + x5t + "\"}";
      String claims = "{\"aud\":\"" + audience + "\",\"iss\":\"" + issuer + "\",\"sub\":\"" + issuer + "\",\"jti\":\""
          + StringUtil.generateId() + "\",\"nbf\":" + now + ",\"exp\":" + (now + 600) + "}";
      String input = b64.encodeToString(StringUtil.getBytes(header, "UTF-8")) + "." + b64.encodeToString(StringUtil.getBytes(claims, "UTF-8"));
      Signature sig = Signature.getInstance("SHA256withRSA");
      sig.initSign(key);
      sig.update(StringUtil.getBytes(input, "UTF-8"));
      return input + "." + b64.encodeToString(sig.sign());
    } catch (ProviderException e) {
      throw e;
    } catch (Exception e) {
      throw new ProviderException("300", "The JWT assertion could not be built from the certificate: " + e.getMessage(), e);
    }
  }
}
