package RenvaLin;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * A certificate taken from PEM/base64 text, or from a key store file (PKCS12 or JKS) by
 * alias and password.
 */
public class StoredCertificate {
  private final X509Certificate certificate;
  private final KeyStore keyStore;
  private final String alias;
  private final String password;

  public StoredCertificate(String encoded) {
    try {
      String text = encoded.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
      byte[] der = java.util.Base64.getDecoder().decode(text);
      this.certificate = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der));
      this.keyStore = null;
      this.alias = null;
      this.password = null;
    } catch (Exception e) {
      throw new CompressionException(e, 280, "The certificate could not be read: " + e.getMessage());
    }
  }

  /** storeFlags: 2 = PKCS12 file, otherwise a JKS file. */
  public StoredCertificate(int storeFlags, String storeName, String alias, String password) {
    try {
      KeyStore ks = KeyStore.getInstance(storeFlags == 2 || storeName.toLowerCase().endsWith(".pfx") || storeName.toLowerCase().endsWith(".p12") ? "PKCS12" : "JKS");
      try (InputStream in = new FileInputStream(storeName)) {
        ks.load(in, password == null ? null : password.toCharArray());
      }
      String a = StringUtil.isEmpty(alias) || "*".equals(alias) ? ks.aliases().nextElement() : alias;
      this.keyStore = ks;
      this.alias = a;
      this.password = password;
      this.certificate = (X509Certificate) ks.getCertificate(a);
    } catch (Exception e) {
      throw new CompressionException(e, 280, "The certificate store '" + storeName + "' could not be read: " + e.getMessage());
    }
  }

  /** The store name given as bytes (UTF-8 text). */
  public StoredCertificate(int storeFlags, byte[] storeName, String alias, String password) {
    this(storeFlags, new String(storeName, java.nio.charset.StandardCharsets.UTF_8), alias, password);
  }

  public X509Certificate getCertificate() {
    return certificate;
  }

  public KeyStore getKeyStore() {
    return keyStore;
  }

  public String getAlias() {
    return alias;
  }

  public String getPassword() {
    return password;
  }

  public byte[] getEncoded() {
    try {
      return certificate == null ? new byte[0] : certificate.getEncoded();
    } catch (Exception e) {
      return new byte[0];
    }
  }

  public String getIssuer() {
    return certificate == null ? "" : certificate.getIssuerX500Principal().getName();
  }

  public String getSerialNumber() {
    return certificate == null ? "" : certificate.getSerialNumber().toString(16);
  }
}
