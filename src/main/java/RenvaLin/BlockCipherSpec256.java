/*
 * Configures a symmetric cipher spec with 128-bit block and IV sizes and a 256-bit default key,
 * and builds matching encryptor and decryptor objects. generateKey and generateIv fill keySize/8
 * and blockSize/8 random bytes, 32 and 16 with these defaults. A mode value of 7 makes both
 * factory methods return XtsCipher, which gets the key and a direction flag but no IV.
 */
package RenvaLin;

public class BlockCipherSpec256 extends SymmetricCipherSpec {


  public BlockCipherSpec256() {
    keySizes = new ValueRange[] { new ValueRange(128, 256, 64) };
    blockSizes = new ValueRange[] { new ValueRange(128, 128, 0) };
    blockSize = 128;
    ivSize = 128;
    keySize = 256;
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
    if (mode == 7) {
      return new XtsCipher(key, true);
    }
    else {
      return new BlockEncryptor(key, rgbIV, mode, paddingMode, ivSize);
    }
  }

  @Override
  public Cipher2 createDecryptor(byte[] key, byte[] rgbIV) throws KeyException {
    if (mode == 7) {
      return new XtsCipher(key, false);
    }
    else {
      return new BlockDecryptor(key, rgbIV, mode, paddingMode, ivSize);
    }
  }

}
