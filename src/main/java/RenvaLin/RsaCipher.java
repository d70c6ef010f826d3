package RenvaLin;

import java.io.InputStream;

/**
 * @category Cipher
 * Implementation of the RSA cipher.
 */
public class RsaCipher
		implements CipherEngine
{
	RsaEngine engine;

	CipherConfig config;

	public RsaCipher()
	{
		// An engine exists from construction, so reset works even before init.
		engine = new RsaEngine("RSA");
		// fallback in case init is not called
		config = new CipherConfig();
	}

	/**
	 * Initialize this cipher from the given configuration.
	 */
	@Override
	public void init(CipherConfig config)
			throws KeyException
	{
		// init replaces the engine rather than reusing it, so state from an earlier init is
		// dropped. config is stored only after engine.init returns, so a KeyException leaves the
		// previous config in place.
		engine = new RsaEngine("RSA");
		engine.init(config);

		this.config = config;
	}

	/**
	 * Returns the configuration used for this cipher.
	 */
	@Override
	public CipherConfig getConfig()
	{
		return this.config;
	}

	/**
	 * Resets the underlying engine.
	 */
	@Override
	public void reset()
	{
		engine.reset();
	}

	/**
	 * Encrypt the given input.
	 */
	@Override
	public byte[] encryptBytes(byte[] plaintext, boolean embedSchemes, byte[] signedDigest,
	                      String algorithmId, String saltId)
			throws KeyException
	{
		return engine.encryptBytes(plaintext, embedSchemes, signedDigest, algorithmId, saltId);
	}

	/**
	 * Decrypt the given input.
	 */
	@Override
	public byte[] decryptBytes(byte[] ciphertext, boolean bText, byte[] signedDigest,
	                      String algorithmId, String encodingId)
			throws KeyException
	{
		return engine.decryptBytes(ciphertext, bText, signedDigest, algorithmId, encodingId);
	}

	/**
	 * Encrypts a stream
	 */
	public byte[] encryptStream(InputStream is, String userId,
	                            boolean usingPassFile, int passFileIndex)
			throws KeyException
	{
		// The engine takes the user id before the stream, which is the reverse of this method's
		// parameter order.
		return engine.encryptStream(userId, is, usingPassFile, passFileIndex);
	}

	/**
	 * Encrypts the given key.
	 */
	@Override
	public byte[] encryptBytesWithKey(byte[] keyByte, String signBy,
	                             boolean binaryFile, String hexDigits, int pad)
			throws KeyException
	{
		return engine.encryptBytesWithKey(keyByte, signBy, binaryFile, hexDigits, pad);
	}

	/**
	 * Verifies that the given stream is properly signed.
	 */
	public boolean verifyStream(byte[] digestSigned, InputStream is, String algName,
	                            boolean useAlias, int pad)
			throws KeyException
	{
		// The engine order is stream, algorithm name, then the signed digest, not the order of
		// this method's parameters.
		return engine.verifyStream(is, algName, digestSigned, useAlias, pad);
	}

	/**
	 * Verifies that the given information is properly signed.
	 */
	@Override
	public boolean verifyBytes(byte[] digestSigned, byte[] digest, String algName,
	                      boolean useAlias, String padding, int extra, boolean isDecrypting)
			throws KeyException
	{
		// Here the plain digest goes first and the signed digest third, swapped relative to this
		// method's parameters.
		return engine.verifyBytes(digest, algName, digestSigned, useAlias, padding, extra, isDecrypting);
	}
}
