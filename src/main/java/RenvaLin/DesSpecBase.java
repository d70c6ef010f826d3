package RenvaLin;

/**
 * Describes a symmetric block cipher: the allowed key and block sizes, the chosen key size,
 * block size, feedback size, mode (1 CBC, 2 ECB, 3 OFB, 4 CFB) and padding (0 none, else
 * PKCS#5/7), the key and IV; subclasses create the encryptor and decryptor.
 */
public abstract class DesSpecBase {
  protected ValueRange[] keySizes = new ValueRange[0];
  protected ValueRange[] blockSizes = new ValueRange[0];
  protected int blockSize = 64;
  protected int feedbackSize = 64;
  protected int keySize = 128;
  protected int mode = 1;
  protected int padding = 1;
  protected byte[] key;
  protected byte[] iv;

  public abstract Cipher2 createEncryptor(byte[] key, byte[] iv) throws KeyException;

  public abstract Cipher2 createDecryptor(byte[] key, byte[] iv) throws KeyException;

  public abstract void setDefaultEncryptionKey() throws KeyException;

  public abstract void setDefaultDecryptionKey() throws KeyException;

  public void setKey(byte[] key) throws KeyException {
    boolean ok = keySizes.length == 0;
    for (ValueRange r : keySizes) {
      ok |= r.contains(key.length * 8);
    }
    if (!ok) {
      throw new KeyException("The key size " + key.length * 8 + " bits is not valid for this cipher.");
    }
    this.key = key.clone();
    this.keySize = key.length * 8;
  }

  public byte[] getKey() throws KeyException {
    if (key == null) {
      setDefaultEncryptionKey();
    }
    return key.clone();
  }

  public void setIv(byte[] iv) throws KeyException {
    if (iv.length * 8 != blockSize) {
      throw new KeyException("The IV must be " + blockSize / 8 + " bytes long.");
    }
    this.iv = iv.clone();
  }

  public byte[] getIv() throws KeyException {
    if (iv == null) {
      setDefaultDecryptionKey();
    }
    return iv.clone();
  }

  /** The key size in bytes. */
  public int getKeySize() {
    return keySize / 8;
  }

  /** The salt size of password-derived keys in bytes: half the key. */
  public int getSaltSize() {
    return keySize / 16;
  }

  public int getBlockSize() {
    return blockSize;
  }

  public void setMode(int mode) {
    this.mode = mode;
  }

  public void setPadding(int padding) {
    this.padding = padding;
  }
}
