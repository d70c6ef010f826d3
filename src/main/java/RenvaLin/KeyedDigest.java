package RenvaLin;

import java.security.MessageDigest;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * A JDK digest by name (MD5, SHA1, SHA224, SHA256, SHA384, SHA512, SHA3-256...), or with a secret key its
 * HMAC (RFC 2104).
 */
public class KeyedDigest extends DigestEngine {
  private MessageDigest digest;
  private Mac mac;

  public KeyedDigest(String algorithm, byte[] secretKey) throws KeyException {
    String name = jdkName(algorithm);
    try {
      if (secretKey == null) {
        digest = MessageDigest.getInstance(name);
        hashSizeValue = digest.getDigestLength() * 8;
      } else {
        mac = Mac.getInstance("Hmac" + (name.startsWith("SHA3-") ? name : name.replace("-", "")));
        // an empty key is zero-padded to the block as a single zero byte is
        mac.init(new SecretKeySpec(secretKey.length == 0 ? new byte[1] : secretKey, mac.getAlgorithm()));
        hashSizeValue = mac.getMacLength() * 8;
      }
    } catch (Exception e) {
      throw new KeyException("Unsupported digest algorithm: " + algorithm + ".");
    }
  }

  // SHA224 -> SHA-224, SHA1 -> SHA-1, SHA3256 / SHA3-256 -> SHA3-256, MD5 stays.
  static String jdkName(String algorithm) {
    String n = algorithm == null ? "" : algorithm.toUpperCase().replace("-", "").replace("_", "");
    if (n.startsWith("HMAC"))
      n = n.substring(4);
    if (n.startsWith("SHA3"))
      return "SHA3-" + n.substring(4);
    if (n.equals("SHA"))
      return "SHA-1";
    if (n.startsWith("SHA"))
      return "SHA-" + n.substring(3);
    return n;
  }

  @Override
  public void initialize() {
    if (mac != null)
      mac.reset();
    else
      digest.reset();
  }

  @Override
  protected void hashCore(byte[] data, int offset, int length) {
    if (mac != null)
      mac.update(data, offset, length);
    else
      digest.update(data, offset, length);
  }

  @Override
  protected byte[] hashFinal() {
    hashValue = mac != null ? mac.doFinal() : digest.digest();
    return hashValue;
  }

  @Override
  public Object clone() throws CloneNotSupportedException {
    KeyedDigest copy = (KeyedDigest) super.clone();
    if (mac != null)
      copy.mac = (Mac) mac.clone();
    else
      copy.digest = (MessageDigest) digest.clone();
    return copy;
  }
}
