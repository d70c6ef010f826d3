package RenvaLin;

public class KeySpec2 extends DesSpecBase
{
	public KeySpec2()
	{
        supportedKeySizes = new PrimeGenParams[1];
        supportedKeySizes[0] = new PrimeGenParams(64, 64, 0);
        supportedBlockSizes = new PrimeGenParams[1];
        supportedBlockSizes[0] = new PrimeGenParams(64, 64, 0);
        ivSize = 64;
        blockBits = 64;
        keySize = 64;
        streamLength = 1;
        paddingMode = 1;
	}

    @Override
	public Cipher2 createEncryptor(byte key[], byte iv[]) throws CryptoException
    {
        if (!BaseWriter3.allowDeprecatedCiphers)
           	throw new CryptoException("DES is deprecated.");
        return new DesEncryptor(key, iv, streamLength, paddingMode, blockBits);
    }

    @Override
	public Cipher2 createDecryptor(byte key[], byte iv[]) throws CryptoException
    {
        if (!BaseWriter3.allowDeprecatedCiphers)
           	throw new CryptoException("DES is deprecated.");
        return new DesDecryptor(key, iv, streamLength, paddingMode, blockBits);
    }

    @Override
	public void generateKey() throws CryptoException
    {
        setKey(KeyUtil.randomBytes(keySize / 8));
    }

    @Override
	public void generateIv() throws CryptoException
    {
        setIv(KeyUtil.randomBytes(ivSize / 8));
    }

    @Override
	public void setKey(byte key[]) throws CryptoException
    {
        checkKey(key, 0);
        super.setKey(key);
    }

    protected static void checkKey(byte key[], int pos) throws CryptoException
    {
    	if (KeyUtil.isWeakKey(key, 0) || KeyUtil.isSemiWeakKey(key, 0))
           	throw new CryptoException("Invalid key: too weak.");
    }
}
