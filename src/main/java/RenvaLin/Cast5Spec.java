/*
 * Describes a cipher with a 64-bit block and IV, picks the allowed key sizes from a global
 * short-key flag, and passes the key, IV, mode, padding and block size to Cast5 encryptor and
 * decryptor objects. Key and IV generation turn the configured bit sizes into byte counts for
 * random bytes.
 */
package RenvaLin;

/**
 * Block cipher specification object with a 64-bit block and IV.
 */
public class Cast5Spec extends SymmetricCipherSpec 
{
	/**
	 * Default constructor
	 */
	public Cast5Spec()
	{
		super();
		
		// When short keys are allowed, keys from 40 to 128 bits in 8-bit steps are accepted;
		// otherwise the smallest allowed key is 112 bits.
		if (BaseWriter3.allowShortKeys)
			keySizes = new ValueRange[] { new ValueRange(40, 128, 8) };
		else
			keySizes = new ValueRange[] { new ValueRange(112, 128, 8) };
		blockSizes = new ValueRange[] { new ValueRange(64, 64, 0) };
		ivSize = 64;
		blockSize = 64;
		keySize = 128;
		mode = 1;
		paddingMode = 1;
	}
	
	
	/* (non-Javadoc)
	 * @see RenvaLin.SymmetricCipherSpec#createEncryptor(byte[], byte[])
	 */
	@Override
	public Cipher2 createEncryptor(byte[] sharedKey, byte[] iv) throws KeyException 
	{
		return new Cast5Encryptor(sharedKey, iv, mode, paddingMode, blockSize);
	}
	
	/* (non-Javadoc)
	 * @see RenvaLin.SymmetricCipherSpec#createDecryptor(byte[], byte[])
	 */
	@Override
	public Cipher2 createDecryptor(byte[] sharedKey, byte[] iv) throws KeyException 
	{
		return new Cast5Decryptor(sharedKey, iv, mode, paddingMode, blockSize);
	}

	@Override
	public void generateKey() throws KeyException 
	{
		// Sizes are held in bits, so the default 128 gives a 16-byte key.
		int keySizeInBytes = keySize / 8;
		byte[] key = KeyUtil.randomBytes(keySizeInBytes);
		setKey(key);
	}
	
	@Override
	public void generateIv() throws KeyException 
	{
		// The 64-bit IV size yields 8 random bytes.
		int ivSizeInBytes = ivSize / 8;
		byte[] iv = KeyUtil.randomBytes(ivSizeInBytes);
		setIv(iv);
	}
	
	@Override
	public void setKey(byte[] key) throws KeyException
	{
		super.setKey(key);
	}	
}
