/*
 * Describes DES as a symmetric cipher with fixed 64-bit key, block and IV sizes. It makes
 * encryptors and decryptors only while deprecated ciphers are allowed, creates random keys and IVs
 * of matching length, and refuses weak or semi-weak keys when a key is set.
 */
package RenvaLin;

public class DesCipherSpec extends SymmetricCipherSpec
{
	public DesCipherSpec()
	{
        // Sizes are in bits; each range allows exactly 64.
        keySizes = new ValueRange[1];
        keySizes[0] = new ValueRange(64, 64, 0);
        blockSizes = new ValueRange[1];
        blockSizes[0] = new ValueRange(64, 64, 0);
        ivSize = 64;
        blockSize = 64;
        keySize = 64;
        mode = 1;
        paddingMode = 1;
	}

    @Override
	public Cipher2 createEncryptor(byte key[], byte iv[]) throws KeyException
    {
        // The DES engines are refused with a KeyException whenever deprecated ciphers are turned
        // off.
        if (!BaseWriter3.allowDeprecatedCiphers)
           	throw new KeyException("DES is deprecated.");
        return new DesEncryptor(key, iv, mode, paddingMode, blockSize);
    }

    @Override
	public Cipher2 createDecryptor(byte key[], byte iv[]) throws KeyException
    {
        if (!BaseWriter3.allowDeprecatedCiphers)
           	throw new KeyException("DES is deprecated.");
        return new DesDecryptor(key, iv, mode, paddingMode, blockSize);
    }

    @Override
	public void generateKey() throws KeyException
    {
        // keySize is in bits, so 64 / 8 gives 8 random bytes; the key still passes the weak-key
        // check in setKey.
        setKey(KeyUtil.randomBytes(keySize / 8));
    }

    @Override
	public void generateIv() throws KeyException
    {
        setIv(KeyUtil.randomBytes(ivSize / 8));
    }

    @Override
	public void setKey(byte key[]) throws KeyException
    {
        // The check runs before the key is stored, so a rejected key leaves the current key
        // unchanged.
        checkKey(key, 0);
        super.setKey(key);
    }

    protected static void checkKey(byte key[], int pos) throws KeyException
    {
    	if (KeyUtil.isWeakKey(key, 0) || KeyUtil.isSemiWeakKey(key, 0))
           	throw new KeyException("Invalid key: too weak.");
    }
}
