package RenvaLin;

public class AesCipherSpec2 extends DesSpecBase
{
  public AesCipherSpec2()
  {
    keySizes = new PrimeGenParams[]{new PrimeGenParams(BaseWriter3.allowShortKeys ? 8 : 112, 128, 8)};
    ivSizes = new PrimeGenParams[]{new PrimeGenParams(64, 64, 0)};
    keySize = ivSize = macSize = 64;
    lanes = streams = 1;
  }

  @Override
  public void generateKey() throws KeyException
  {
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
    return new AesEncryptor(key, iv, lanes, streams, macSize);
  }

  @Override
  public Cipher2 createDecryptor(byte[] key, byte[] iv) throws KeyException
  {
    return new AesDecryptor(key, iv, lanes, streams, macSize);
  }
}
