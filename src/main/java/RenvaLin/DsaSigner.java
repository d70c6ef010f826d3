package RenvaLin;

/**
 * Creates and verifies DSA signatures.
 */

public class DsaSigner implements Signer
{
	SignatureEngine engine = new SignatureEngine("DSA");
	SignatureParams params = new SignatureParams();

	/**
	 * Initializes this object with the key and parameter information
	 * contained in the given parameters object.
	 */
	@Override
	public void initialize(SignatureParams p)
			throws KeyException
	{
		// Replaces the engine rather than re-initializing it, so no state carries over from a
		// previous key.
		engine = new SignatureEngine("DSA");
		engine.initialize(p);
		params = p;
	}
	
	/**
	 *  Returns the parameters object that was used to initialize
	 *  this signing object.
	 */
	@Override
	public SignatureParams getParams()
	{
		return params;
	}

	/**
	 * Resets the internal state of the signature engine.
	 */
	@Override
	public void reset()
	{
		engine.reset();
	}

	/**
	 * Signs the given data and returns the signature.
	 *
	 * @param data An array containing the data to be signed.
	 * @return A byte array containing the DSA signature
	 * of the given data. 
	 */
	@Override
	public byte[] sign(byte[] data, String algorithmName, int mode)
			throws KeyException
	{
		// mode is ignored.
		return engine.sign(data, algorithmName);
	}
	
	/**
	 * Verifies the signature of the given data.
	 *
	 * @param signature
	 *                    An array of bytes containing the digital signature 
	 *                    of the data.
	 * @param data
	 *                    An array containing the data to be verified.
	 */
	@Override
	public boolean verify(byte[] signature, byte[] data, String algorithmName)
			throws KeyException
	{
		// The engine takes its arguments in a different order: data, algorithm, then signature.
		return engine.verify(data, algorithmName, signature);
	}
}
