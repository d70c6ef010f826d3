package RenvaLin;

/**
 * Describes a symmetric cipher: the allowed key sizes and block (IV) sizes, the chosen key size, block
 * size and feedback size ivSize (all in bits), the mode (1 CBC, 2 ECB, 3 OFB, 4 CFB; 7 XTS where the spec
 * offers it) and padding (0 none, otherwise PKCS#7), the key and IV. Subclasses create the encryptor and
 * decryptor; KeyUtil.create makes a spec from an algorithm name.
 */
public abstract class SymmetricCipherSpec {
  protected ValueRange[] keySizes = new ValueRange[0];
  protected ValueRange[] blockSizes = new ValueRange[0];
  protected int blockSize = 64;
  protected int ivSize = 64;
  protected int keySize = 128;
  protected int mode = 1;
  protected int paddingMode = 1;
  protected byte[] key;
  protected byte[] iv;

  public abstract Cipher2 createEncryptor(byte[] key, byte[] iv) throws KeyException;

  public abstract Cipher2 createDecryptor(byte[] key, byte[] iv) throws KeyException;

  /** Sets a random key of keySize bits. */
  public abstract void generateKey() throws KeyException;

  /** Sets a random IV of the block size. */
  public abstract void generateIv() throws KeyException;

  /** An encryptor with the key and IV set (random ones when none are set). */
  public Cipher2 encrypt() throws KeyException {
    return createEncryptor(getKey(), getIv());
  }

  /** A decryptor with the key and IV set. */
  public Cipher2 decrypt() throws KeyException {
    if (key == null)
      throw new KeyException("No key is set.");
    if (iv == null && (mode == 1 || mode == 3 || mode == 4))
      throw new KeyException("No IV is set.");
    return createDecryptor(key.clone(), iv == null ? new byte[blockSize / 8] : iv.clone());
  }

  /** Sets key and IV (checking their sizes) and gives an encryptor. */
  public Cipher2 encryptWith(byte[] key, byte[] iv) throws KeyException {
    setKey(key);
    if (iv != null)
      setIv(iv);
    return encrypt();
  }

  /** Sets key and IV (checking their sizes) and gives a decryptor. */
  public Cipher2 decryptWith(byte[] key, byte[] iv) throws KeyException {
    setKey(key);
    if (iv != null)
      setIv(iv);
    return decrypt();
  }

  /** An encryptor for the current settings (AEAD specs give one that decrypts once it has the expected tag). */
  public Cipher2 createCipher() throws KeyException {
    return encrypt();
  }

  /** An encryptor for records the caller pads itself: the current settings without padding. */
  public Cipher2 createStreamCipher() throws KeyException {
    int p = paddingMode;
    paddingMode = 0;
    try {
      return createCipher();
    } finally {
      paddingMode = p;
    }
  }

  public void setKey(byte[] key) throws KeyException {
    if (!KeyUtil.isInRange(keySizes, key.length * 8) && keySizes.length > 0)
      throw new KeyException("The key size " + key.length * 8 + " bits is not valid for this cipher.");
    setKeyData(key);
  }

  /** Sets the key as given, without checking its size against the key sizes allowed for new keys. */
  public void setKeyData(byte[] key) {
    this.key = key.clone();
    this.keySize = key.length * 8;
  }

  public byte[] getKey() throws KeyException {
    if (key == null)
      generateKey();
    return key.clone();
  }

  /** Sets the IV; its size, one of the block sizes allowed, becomes the block size. */
  public void setIv(byte[] iv) throws KeyException {
    int bits = iv.length * 8;
    if (blockSizes.length > 0 ? !KeyUtil.isInRange(blockSizes, bits) : bits != blockSize)
      throw new KeyException("The IV size " + bits + " bits is not valid for this cipher.");
    this.iv = iv.clone();
    this.blockSize = bits;
  }

  public byte[] getIv() throws KeyException {
    if (iv == null)
      generateIv();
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

  /** The block size in bits. */
  public int getBlockSize() {
    return blockSize;
  }

  public int getMode() {
    return mode;
  }

  public void setMode(int mode) {
    this.mode = mode;
  }

  public void setPaddingMode(int paddingMode) {
    this.paddingMode = paddingMode;
  }
}
