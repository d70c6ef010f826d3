package RenvaLin;

/**
 * SHA-224 digest
 */
public class Sha224Digest extends KeyedDigest
{
	/**
	 * Constructor without a secret key
	 * 
	 * @throws KeyException Thrown if cryptographic failure occurs
	 * @see RenvaLin.KeyException
	 */
	public Sha224Digest() throws KeyException
	{
		this(null);
	}

	/**
	 * Constructor allows caller to provide secret key
	 * 
	 * @param secretKey Secret key; may be null
	 * @throws KeyException Thrown if cryptographic failure occurs
	 * @see RenvaLin.KeyException
	 */
	public Sha224Digest(byte[] secretKey) throws KeyException
	{
		// KeyedDigest receives the name SHA224 (no hyphen) along with the key, which may be null.
		super("SHA224", secretKey);
	}
}
