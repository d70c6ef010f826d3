package RenvaLin;

/**
 * <p>
 * Describes a block cipher with 64-bit blocks and keys of up to 448 bits, and creates its encryptors and decryptors.
 * </p>
 */
public class CipherSpec extends SymmetricCipherSpec {

  public CipherSpec() {
    super();
    // Key sizes are in bits with a step of 1; the lower bound drops to 32 only when short keys are
    // allowed.
    this.keySizes = new ValueRange[] { new ValueRange(BaseWriter3.allowShortKeys ? 32 : 112, 448, 1) };
    // The block size is fixed at 64 bits.
    this.blockSizes = new ValueRange[] { new ValueRange(64, 64, 0) };
    this.blockSize = 64;
    this.ivSize = 64;
    this.keySize = 128;
    this.mode = 1;
    this.paddingMode = 1;
  }

  /**
   * Creates an instance that can encrypt data using the current settings.
   * 
   * @param key
   * @param iv
   * @return
   * @throws KeyException
   */
  @Override
  public Cipher2 createEncryptor(byte[] key, byte[] iv) throws KeyException {
    return new BlowfishEncryptor(key, iv, this.mode, this.paddingMode, ivSize);
  }

  /**
   * Creates an instance that can decrypt data using the current settings.
   */
  @Override
  public Cipher2 createDecryptor(byte[] key, byte[] iv) throws KeyException {
    return new BlowfishDecryptor(key, iv, this.mode, this.paddingMode, ivSize);
  }

  /**
   * Sets a random encryption key of the appropriate length.
   * 
   * @throws KeyException
   */
  @Override
  public void generateKey() throws KeyException {
    // keySize is in bits; the default 128 gives 16 random bytes.
    setKey(KeyUtil.randomBytes(this.keySize / 8));
  }

  /**
   * Sets a random IV of the block length.
   */
  @Override
  public void generateIv() throws KeyException {
    // One block of IV: 64 bits gives 8 bytes.
    setIv(KeyUtil.randomBytes(this.blockSize / 8));
  }

  /*
   * Sets the key.
   */
  @Override
  public void setKey(byte[] key) throws KeyException {
    super.setKey(key);
  }
}
