/*
 * Wraps a Cipher2 to run symmetric encryption and decryption in chunks, with a second set of
 * methods for authenticated (AEAD) modes. initAead must run before the AEAD methods: it sets key,
 * tag length and nonce on the engine, then creates the cipher from it as a stream or block cipher
 * according to streamMode. Non-final calls go through update and return only the bytes produced so
 * far, and the final call finishes through doFinal. In AEAD mode the tag is appended to the
 * ciphertext on encryption and split off the end of the input on decryption.
 */
package RenvaLin;

public abstract class BaseCipher implements CipherTransform {
	protected Cipher2 cipher;
	protected boolean streamMode;
	protected SymmetricCipherSpec engine;
	
	// non-AEAD ciphers
	@Override
	public byte[] encrypt(byte buf[], int offset, int len, boolean isFinal) throws Exception {
		byte rv[];
		
		if (isFinal) {
			rv = cipher.doFinal(buf, offset, len);
		} else {
			// Sizes the output for the input plus two blocks, or plus two bytes when the block
			// size is 0, then trims it to the count update reports. For example, 100 bytes with
			// 16-byte blocks get a 132-byte buffer.
			rv = new byte [len + 2 * Math.max(cipher.getBlockSize(), 1)];
			int nLen = cipher.update(buf, offset, len, rv, 0);
			if (nLen != rv.length) {
				byte tmp[] = new byte [nLen];
				System.arraycopy(rv, 0, tmp, 0, nLen);
				rv = tmp;
			}
		}
		
		return rv;
	}

	@Override
	public byte[] decrypt(byte buf[], int offset, int len, boolean isFinal) throws Exception {
		byte rv[];
		
		if (isFinal) {
			rv = cipher.doFinal(buf, offset, len);
		} else {
			rv = new byte [len + 2 * Math.max(cipher.getBlockSize(), 1)];
			int nLen = cipher.update(buf, offset, len, rv, 0);
			if (nLen != rv.length) {
				byte tmp[] = new byte [nLen];
				System.arraycopy(rv, 0, tmp, 0, nLen);
				rv = tmp;
			}
		}
		
		return rv;
	}

	// AEAD ciphers
	@Override
	public void initAead(byte key[], int tagLength, byte nonce[]) throws KeyException {
		// set key
		if (key.length > 0) {
			// Reached only for a non-empty key; an empty array keeps whatever key the engine
			// already has.
			if (engine instanceof SymmetricCipherSpec) {
				engine.setKeyData(key);
			} else {
				engine.setKey(key);
			}
		}
		
		// set tag length
		((AeadCipher)engine).setTagLength(tagLength * 8);
		
		// set nonce
		((AeadCipher)engine).setNonce(nonce);
		
		// get cipher
		if (streamMode) {
			// The cipher is created only after key, tag length and nonce are set on the engine.
			cipher = engine.createStreamCipher();
		} else {
			cipher = engine.createCipher();
		}
	}

	@Override
	public byte[] encryptAead(byte buf[], int offset, int len, boolean isFinal) throws Exception {
		byte rv[];
		
		if (isFinal) {
			byte tmp[] = cipher.doFinal(buf, offset, len);
			// The tag is read after doFinal and placed after the last ciphertext bytes, so the
			// output is ciphertext followed by tag.
			byte tag[] = ((AuthenticatedCipher)cipher).getTag();
			rv = new byte [tmp.length + tag.length];
			System.arraycopy(tmp, 0, rv, 0, tmp.length);
			System.arraycopy(tag, 0, rv, tmp.length, tag.length);
		} else {
			// Non-final AEAD output is sized to exactly len, with no block slack, and trimmed if
			// update returns fewer bytes.
			rv = new byte [len];
			int nLen = cipher.update(buf, offset, len, rv, 0);
			if (nLen != len) {
				byte tmp[] = new byte [nLen];
				System.arraycopy(rv, 0, tmp, 0, nLen);
				rv = tmp;
			}
		}
		
		return rv;
	}

	@Override
	public byte[] decryptAead(byte buf[], int offset, int len, boolean isFinal) throws Exception {
		byte rv[];
		
		if (isFinal) {
			// The tag length is kept in bits, so dividing by 8 gives bytes, and that many bytes at
			// the end of the input are taken as the tag. For example, len 48 with a 128-bit tag
			// leaves 32 bytes for doFinal, so the final chunk must hold the whole tag.
			byte tag[] = new byte [((AeadCipher)engine).getTagLength() / 8];
			System.arraycopy(buf, len + offset - tag.length, tag, 0, tag.length);
			((AuthenticatedCipher)cipher).setTag(tag);
			rv = cipher.doFinal(buf, offset, len - tag.length);
		} else {
			rv = new byte [len];
			int nLen = cipher.update(buf, offset, len, rv, 0);
			if (nLen != len) {
				byte tmp[] = new byte [nLen];
				System.arraycopy(rv, 0, tmp, 0, nLen);
				rv = tmp;
			}
		}

		return rv;
	}
}
