package RenvaLin;

import java.security.MessageDigest;

/**
 * A hash algorithm: subclasses keep the state (initialize, hashCore, hashFinal), callers feed data with
 * updateBlock and end with updateFinal, or use computeHash; getHash gives the last value. Also digests of
 * text: the hex digest of the UTF-8 bytes with a MessageDigest algorithm (MD5, SHA-1, SHA-256...).
 */
public abstract class DigestEngine implements Cloneable {
  /** The hash size in bits. */
  protected int hashSizeValue;
  /** The last hash computed. */
  protected byte[] hashValue;

  public static String digest(int id, String clearText, String algo) {
    try {
      MessageDigest md = MessageDigest.getInstance(StringUtil.isEmpty(algo) ? "SHA-256" : algo);
      byte[] d = md.digest(StringUtil.getBytes(clearText == null ? "" : clearText, "UTF-8"));
      return StringUtil2.toHex(d);
    } catch (Exception e) {
      return "";
    }
  }

  /** Starts a new hash. */
  public abstract void initialize();

  protected abstract void hashCore(byte[] data, int offset, int length);

  protected abstract byte[] hashFinal();

  /** Forgets the data hashed so far. */
  public void reset() {
    initialize();
  }

  /** Hashes length bytes of data and copies them to output (unless output is null or the same place). */
  public int updateBlock(byte[] data, int offset, int length, byte[] output, int outputOffset) {
    hashCore(data, offset, length);
    if (output != null && (output != data || outputOffset != offset))
      System.arraycopy(data, offset, output, outputOffset, length);
    return length;
  }

  /** Hashes the last length bytes, ends the hash (getHash gives it) and starts a new one; returns a copy of the data. */
  public byte[] updateFinal(byte[] data, int offset, int length) {
    hashCore(data, offset, length);
    hashValue = hashFinal();
    initialize();
    byte[] copy = new byte[length];
    System.arraycopy(data, offset, copy, 0, length);
    return copy;
  }

  public byte[] computeHash(byte[] data) {
    return computeHash(data, 0, data.length);
  }

  public byte[] computeHash(byte[] data, int offset, int length) {
    updateFinal(data, offset, length);
    return getHash();
  }

  /** The last hash computed by updateFinal or computeHash. */
  public byte[] getHash() {
    if (hashValue == null)
      throw new IllegalStateException("The hash has not been computed yet.");
    return hashValue.clone();
  }

  /** The hash size in bits. */
  public int getHashSize() {
    return hashSizeValue;
  }

  @Override
  public Object clone() throws CloneNotSupportedException {
    return super.clone();
  }
}
