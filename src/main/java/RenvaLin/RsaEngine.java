package RenvaLin;

import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.MGF1ParameterSpec;
import javax.crypto.Cipher;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;

/**
 * RSA (PKCS #1, RFC 8017): encryption with PKCS #1 v1.5 or OAEP padding (the JDK's RSA cipher), signatures
 * of hashes with PKCS #1 v1.5 (DigestInfo) or PSS padding.
 */
class RsaEngine {
  private final String algorithm;
  private CipherConfig config = new CipherConfig();

  RsaEngine(String algorithm) {
    this.algorithm = algorithm;
  }

  void init(CipherConfig config) throws KeyException {
    if (config == null || config.publicKey == null && config.privateKey == null)
      throw new KeyException("No " + algorithm + " key is set.");
    if (config.publicKey != null && !(config.publicKey instanceof RSAPublicKey)
        || config.privateKey != null && !(config.privateKey instanceof RSAPrivateKey))
      throw new KeyException("The keys are not " + algorithm + " keys.");
    this.config = config;
  }

  /** Ends any operation in progress; every operation here is complete in one call, so nothing is kept. */
  void reset() {
  }

  private RSAPublicKey publicKey() throws KeyException {
    if (config.publicKey == null)
      throw new KeyException("No public key is set.");
    return (RSAPublicKey) config.publicKey;
  }

  private RSAPrivateKey privateKey() throws KeyException {
    if (config.privateKey == null)
      throw new KeyException("No private key is set.");
    return (RSAPrivateKey) config.privateKey;
  }

  private static String hashName(String hash, String fallback) {
    return KeyedDigest.jdkName(StringUtil2.isEmpty(hash) ? fallback : hash);
  }

  private Cipher cipher(int direction, boolean oaep, byte[] label, String oaepHash, String mgfHash) throws Exception {
    java.security.Key k = direction == Cipher.ENCRYPT_MODE ? publicKey() : privateKey();
    if (!oaep) {
      Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
      c.init(direction, k);
      return c;
    }
    String h = hashName(oaepHash, "SHA-1");
    OAEPParameterSpec spec = new OAEPParameterSpec(h, "MGF1", new MGF1ParameterSpec(hashName(mgfHash, h)),
        label == null ? PSource.PSpecified.DEFAULT : new PSource.PSpecified(label));
    Cipher c = Cipher.getInstance("RSA/ECB/OAEPPadding");
    c.init(direction, k, spec);
    return c;
  }

  byte[] encryptBytes(byte[] data, boolean oaep, byte[] label, String oaepHash, String mgfHash) throws KeyException {
    try {
      return cipher(Cipher.ENCRYPT_MODE, oaep, label, oaepHash, mgfHash).doFinal(data);
    } catch (KeyException e) {
      throw e;
    } catch (Exception e) {
      throw new KeyException("RSA encryption failed: " + e.getMessage());
    }
  }

  byte[] decryptBytes(byte[] data, boolean oaep, byte[] label, String oaepHash, String mgfHash) throws KeyException {
    try {
      return cipher(Cipher.DECRYPT_MODE, oaep, label, oaepHash, mgfHash).doFinal(data);
    } catch (KeyException e) {
      throw e;
    } catch (Exception e) {
      throw new KeyException("RSA decryption failed: " + e.getMessage());
    }
  }

  // The DER DigestInfo prefix of a PKCS #1 v1.5 signature.
  private static byte[] digestInfo(String hash) throws KeyException {
    String hex;
    switch (hash) {
    case "MD5": hex = "3020300c06082a864886f70d020505000410"; break;
    case "SHA-1": hex = "3021300906052b0e03021a05000414"; break;
    case "SHA-224": hex = "302d300d06096086480165030402040500041c"; break;
    case "SHA-256": hex = "3031300d060960864801650304020105000420"; break;
    case "SHA-384": hex = "3041300d060960864801650304020205000430"; break;
    case "SHA-512": hex = "3051300d060960864801650304020305000440"; break;
    default: throw new KeyException("Unsupported signature hash algorithm: " + hash + ".");
    }
    return decodeHex(hex);
  }

  private static byte[] decodeHex(String hex) {
    byte[] b = new byte[hex.length() / 2];
    for (int i = 0; i < b.length; i++)
      b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
    return b;
  }

  private static byte[] mgf1(String hash, byte[] seed, int length) throws Exception {
    MessageDigest md = MessageDigest.getInstance(hash);
    byte[] mask = new byte[length];
    byte[] counter = new byte[4];
    for (int done = 0, i = 0; done < length; i++) {
      StringUtil2.writeLong(i, counter, 0, 4);
      md.update(seed);
      md.update(counter);
      byte[] h = md.digest();
      int n = Math.min(h.length, length - done);
      System.arraycopy(h, 0, mask, done, n);
      done += n;
    }
    return mask;
  }

  private static byte[] toBytes(BigInteger v, int length) {
    byte[] b = v.toByteArray();
    byte[] r = new byte[length];
    int n = Math.min(b.length, length);
    System.arraycopy(b, b.length - n, r, length - n, n);
    return r;
  }

  // EMSA-PSS-ENCODE (RFC 8017 9.1.1)
  private static byte[] pssEncode(byte[] mHash, String hash, String mgfHash, int saltLength, int emBits) throws Exception {
    MessageDigest md = MessageDigest.getInstance(hash);
    int hLen = md.getDigestLength();
    int emLen = (emBits + 7) / 8;
    if (emLen < hLen + saltLength + 2)
      throw new KeyException("The key is too short for this PSS signature.");
    byte[] salt = KeyUtil.randomBytes(saltLength);
    md.update(new byte[8]);
    md.update(mHash);
    byte[] h = md.digest(salt);
    byte[] db = new byte[emLen - hLen - 1];
    db[db.length - saltLength - 1] = 1;
    System.arraycopy(salt, 0, db, db.length - saltLength, saltLength);
    byte[] mask = mgf1(mgfHash, h, db.length);
    for (int i = 0; i < db.length; i++)
      db[i] ^= mask[i];
    db[0] &= (byte) (0xff >>> (8 * emLen - emBits));
    byte[] em = ByteArrays.concat(ByteArrays.concat(db, h), new byte[] { (byte) 0xbc });
    return em;
  }

  // EMSA-PSS-VERIFY (RFC 8017 9.1.2)
  private static boolean pssVerify(byte[] mHash, byte[] em, String hash, String mgfHash, int saltLength, int emBits) throws Exception {
    MessageDigest md = MessageDigest.getInstance(hash);
    int hLen = md.getDigestLength();
    int emLen = em.length;
    if (emLen < hLen + saltLength + 2 || (em[emLen - 1] & 0xff) != 0xbc)
      return false;
    int topMask = 0xff >>> (8 * emLen - emBits);
    if ((em[0] & ~topMask & 0xff) != 0)
      return false;
    byte[] db = new byte[emLen - hLen - 1];
    byte[] h = new byte[hLen];
    System.arraycopy(em, 0, db, 0, db.length);
    System.arraycopy(em, db.length, h, 0, hLen);
    byte[] mask = mgf1(mgfHash, h, db.length);
    for (int i = 0; i < db.length; i++)
      db[i] ^= mask[i];
    db[0] &= (byte) topMask;
    int ps = db.length - saltLength - 1;
    for (int i = 0; i < ps; i++)
      if (db[i] != 0)
        return false;
    if (db[ps] != 1)
      return false;
    md.update(new byte[8]);
    md.update(mHash);
    md.update(db, db.length - saltLength, saltLength);
    return MessageDigest.isEqual(md.digest(), h);
  }

  byte[] encryptBytesWithKey(byte[] hash, String hashAlgorithm, boolean pss, String mgfHash, int saltLength) throws KeyException {
    try {
      RSAPrivateKey key = privateKey();
      String h = hashName(hashAlgorithm, "SHA-256");
      int k = (key.getModulus().bitLength() + 7) / 8;
      if (!pss) {
        Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        c.init(Cipher.ENCRYPT_MODE, key);
        return c.doFinal(ByteArrays.concat(digestInfo(h), hash));
      }
      int sLen = saltLength < 0 ? MessageDigest.getInstance(h).getDigestLength() : saltLength;
      int emBits = key.getModulus().bitLength() - 1;
      byte[] em = pssEncode(hash, h, hashName(mgfHash, h), sLen, emBits);
      BigInteger s = new BigInteger(1, em).modPow(key.getPrivateExponent(), key.getModulus());
      return toBytes(s, k);
    } catch (KeyException e) {
      throw e;
    } catch (Exception e) {
      throw new KeyException("RSA signing failed: " + e.getMessage());
    }
  }

  boolean verifyBytes(byte[] hash, String hashAlgorithm, byte[] signature, boolean pss, String mgfHash, int saltLength,
      boolean hashData) throws KeyException {
    try {
      RSAPublicKey key = publicKey();
      String h = hashName(hashAlgorithm, "SHA-256");
      byte[] mHash = hashData ? MessageDigest.getInstance(h).digest(hash) : hash;
      BigInteger n = key.getModulus();
      BigInteger s = new BigInteger(1, signature);
      if (s.compareTo(n) >= 0)
        return false;
      int k = (n.bitLength() + 7) / 8;
      byte[] m = toBytes(s.modPow(key.getPublicExponent(), n), k);
      if (!pss) {
        byte[] t = ByteArrays.concat(digestInfo(h), mHash);
        if (k < t.length + 11 || m[0] != 0 || m[1] != 1 || m[k - t.length - 1] != 0)
          return false;
        for (int i = 2; i < k - t.length - 1; i++)
          if ((m[i] & 0xff) != 0xff)
            return false;
        return MessageDigest.isEqual(java.util.Arrays.copyOfRange(m, k - t.length, k), t);
      }
      int emBits = n.bitLength() - 1;
      int emLen = (emBits + 7) / 8;
      if (emLen < k && m[0] != 0)
        return false;
      byte[] em = java.util.Arrays.copyOfRange(m, k - emLen, k);
      int sLen = saltLength < 0 ? MessageDigest.getInstance(h).getDigestLength() : saltLength;
      return pssVerify(mHash, em, h, hashName(mgfHash, h), sLen, emBits);
    } catch (KeyException e) {
      throw e;
    } catch (Exception e) {
      throw new KeyException("RSA verification failed: " + e.getMessage());
    }
  }

  private byte[] hashStream(String hash, InputStream is) throws Exception {
    MessageDigest md = MessageDigest.getInstance(hash);
    byte[] buf = new byte[8192];
    for (int n; (n = is.read(buf)) > 0;)
      md.update(buf, 0, n);
    return md.digest();
  }

  /** Signs the data of a stream hashed with hashAlgorithm. */
  byte[] encryptStream(String hashAlgorithm, InputStream is, boolean pss, int saltLength) throws KeyException {
    try {
      String h = hashName(hashAlgorithm, "SHA-256");
      return encryptBytesWithKey(hashStream(h, is), h, pss, h, saltLength);
    } catch (KeyException e) {
      throw e;
    } catch (Exception e) {
      throw new KeyException("RSA signing failed: " + e.getMessage());
    }
  }

  /** Verifies a signature of the data of a stream hashed with hashAlgorithm. */
  boolean verifyStream(InputStream is, String hashAlgorithm, byte[] signature, boolean pss, int saltLength) throws KeyException {
    try {
      String h = hashName(hashAlgorithm, "SHA-256");
      return verifyBytes(hashStream(h, is), h, signature, pss, h, saltLength, false);
    } catch (KeyException e) {
      throw e;
    } catch (Exception e) {
      throw new KeyException("RSA verification failed: " + e.getMessage());
    }
  }
}
