/*
 * Configures a symmetric cipher spec with a 64-bit default block and IV size and a 128-bit key,
 * and builds its stream objects. Encryption goes to XxteaEncipherStream and decryption to
 * XxteaCipherStream, each given the key, IV, mode, padding mode and ivSize unchanged. Generated
 * keys are 16 random bytes, and generated IVs are blockSize/8 bytes, 8 by default.
 */
package RenvaLin;

public class BlockCipherSpec64 extends SymmetricCipherSpec {

  public BlockCipherSpec64() {
    keySizes = new ValueRange[] { new ValueRange(128, 128, 0) };
    blockSizes = new ValueRange[] { new ValueRange(64, 2147483615, 32) };
    blockSize = 64;
    ivSize = 64;
    keySize = 128;
    mode = 1;
    paddingMode = 1;
  }

  @Override
  public void generateKey() throws KeyException {
    setKey(KeyUtil.randomBytes(keySize/8));
  }

  @Override
  public void generateIv() throws KeyException {
    setIv(KeyUtil.randomBytes(blockSize/8));
  }

  @Override
  public Cipher2 createEncryptor(byte[] key, byte[] rgbIV) throws KeyException {
    return new XxteaEncipherStream(key, rgbIV, mode, paddingMode, ivSize);
  }

  @Override
  public Cipher2 createDecryptor(byte[] key, byte[] rgbIV) throws KeyException {
    return new XxteaCipherStream(key, rgbIV, mode, paddingMode, ivSize);
  }
}
