/*
 * Describes RC2 settings: keys from 8 or 112 up to 128 bits in steps of 8, and a fixed 64-bit
 * block and IV. It creates RC2 encryptors and decryptors with the current mode, padding and block
 * size.
 */
package RenvaLin;

public class Rc2Spec extends SymmetricCipherSpec
{
  public Rc2Spec()
  {
    // The minimum key size drops to 8 bits only when BaseWriter3.allowShortKeys is set at
    // construction.
    keySizes = new ValueRange[]{new ValueRange(BaseWriter3.allowShortKeys ? 8 : 112, 128, 8)};
    blockSizes = new ValueRange[]{new ValueRange(64, 64, 0)};
    keySize = 128;
    ivSize = blockSize = 64;
    mode = paddingMode = 1;
  }

  @Override
  public void generateKey() throws KeyException
  {
    // Sizes are in bits: the default keySize of 128 gives 16 random bytes, and ivSize 64 gives 8.
    setKey(KeyUtil.randomBytes(keySize / 8));
  }

  @Override
  public void generateIv() throws KeyException
  {
    setIv(KeyUtil.randomBytes(ivSize / 8));
  }

  @Override
  public Cipher2 createEncryptor(byte[] key, byte[] iv) throws KeyException
  {
    return new Rc2Encryptor(key, iv, mode, paddingMode, blockSize);
  }

  @Override
  public Cipher2 createDecryptor(byte[] key, byte[] iv) throws KeyException
  {
    return new Rc2Decryptor(key, iv, mode, paddingMode, blockSize);
  }
}
