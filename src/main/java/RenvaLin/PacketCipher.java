/*
 * Encrypts or decrypts length-prefixed packets with an authenticated cipher, either AES-GCM or
 * CHACHA20-POLY1305. processPacket reads the 4-byte length header and sizes packetBuffer to hold
 * header, body and tag. Once len covers the whole packet, transformPacket runs; it keeps the
 * header, uses it as the nonce, and appends or checks the tag. In ChaCha mode the header is also
 * passed through a second ChachaEngine keyed with macKey.
 */
package RenvaLin;

class PacketCipher implements Cipher2 {
	public PacketCipher(byte[] key, byte[] seed, int seedLen, boolean encrypt,
			boolean chacha) {
		try {
			this.chacha = chacha;
			if (chacha) {
				if (BaseWriter3.fipsEnabled)
					throw new CompressionException(
							"Chacha is not supported in FIPS compliance mode.");
				this.cipher = (AeadCipher) KeyUtil.create("CHACHA20-POLY1305");
				((ChachaPolyCipher) this.cipher).init(true);
				// Bytes 32 to 63 of the key become macKey for the header engine, and bytes 0 to 31
				// become the cipher key.
				this.macKey = StringUtil2.subArray(key, 32, 32);
				key = StringUtil2.subArray(key, 0, 32);
				this.poly1305 = new ChachaEngine();
			} else {
				this.cipher = (AeadCipher) KeyUtil.create("aes-gcm");
			}
			this.cipher.setKey(key);
			this.cipher.setIv(seed);
			this.cipher.setTagLength(seedLen);
		} catch (KeyException ex) {
			throw new IllegalStateException("Cipher initialisation failed.", ex);
		}
		this.encrypt = encrypt;
	}

	public int processPacket(byte[] seed, byte[] data, int off, int len,
			byte[] dataOut, int dataOutOff) throws Exception {
		// A new packet starts only when packetBuffer is null. With fewer than 4 bytes the header
		// cannot be read, and 0 is returned.
		if (this.packetBuffer == null) {
			if (len < 4)
				return 0;
			int packetLen;
			if (this.chacha && !this.encrypt) {
				packetLen = readLength(data, off, seed, null, 0);
			} else {
				packetLen = StringUtil2.readInt(data, off, 4);
			}
			// Tag length is held in bits. The bound keeps 4 + packetLen + tagBytes within int;
			// with a 16-byte tag, packetLen may reach Integer.MAX_VALUE - 20.
			int tagBytes = this.cipher.getTagLength() / 8;
			if (packetLen < 0 || tagBytes < 0
					|| packetLen > Integer.MAX_VALUE - 4 - tagBytes)
				throw new CompressionException(1014, "Invalid packet.");
			this.packetBuffer = new byte[4 + packetLen + tagBytes];
		}
		// The whole packet must arrive in one call. A shorter len returns 0 and keeps
		// packetBuffer, so the next call skips header parsing.
		if (len >= this.packetBuffer.length) {
			try {
				if (!this.chacha && (bufferedLength() - 4 - this.cipher
						.getTagLength() / 8) % 16 != 0)
					throw new CompressionException(1014, "Invalid packet.");
				// When encrypting with ChaCha, the header in the caller's data is overwritten in
				// place by its transformed form before the copy.
				if (this.chacha && this.encrypt)
					readLength(data, off, seed, data, off);
				System.arraycopy(data, off, this.packetBuffer, 0,
						this.packetBuffer.length);
				transformPacket(seed, this.packetBuffer, dataOut, dataOutOff);
			} catch (Exception e) {
				String s = "Packet " + (this.encrypt ? "encryption" : "decryption") + " failed: "
						+ CompressionException.describe(e);
				throw new CompressionException(1015, s);
			}
			// Returns the packet size and clears packetBuffer, so the next call parses a fresh
			// header.
			int l = this.packetBuffer.length;
			this.packetBuffer = null;
			return l;
		}
		return 0;
	}

	private AeadCipher cipher = null;

	private boolean encrypt = false;

	private byte[] packetBuffer = null;

	private void transformPacket(byte[] iv, byte[] d, byte[] out,
			int outOffset) throws Exception {
		int len = d.length;
		byte[] nonce = new byte[4];
		System.arraycopy(d, 0, nonce, 0, nonce.length);
		System.arraycopy(d, 0, out, outOffset, 4);
		outOffset += 4;
		int tagLen = this.cipher.getTagLength() / 8;
		AuthenticatedCipher result = null;
		if (this.encrypt) {
			this.cipher.setNonce(nonce);
			this.cipher.setIv(iv);
			result = (AuthenticatedCipher) this.cipher.encrypt();
		} else {
			this.cipher.setNonce(nonce);
			this.cipher.setIv(iv);
			// On decrypt, the trailing tagLen bytes are split off and passed in through
			// setAssociatedData.
			byte[] tag = new byte[tagLen];
			System.arraycopy(d, len - tagLen, tag, 0, tag.length);
			this.cipher.setAssociatedData(tag);
			result = (AuthenticatedCipher) this.cipher.decrypt();
		}
		byte[] b = result.doFinal(d, 4, len - 4 - tagLen);
		System.arraycopy(b, 0, out, outOffset, b.length);
		if (this.encrypt) {
			byte[] tag = result.getTag();
			System.arraycopy(tag, 0, out, outOffset + b.length, tag.length);
		}
		// The caller's iv array is wiped after each packet.
		ByteArrays.wipe(iv);
	}

	public int bufferedLength() {
		return (this.packetBuffer == null) ? 0 : this.packetBuffer.length;
	}

	private boolean chacha = false;

	private ChachaEngine poly1305 = null;

	private byte[] macKey = null;

	// Runs the 4-byte length header through the ChaCha engine; writes it to lenOut or returns it as an int.
	public int readLength(byte[] key, int offset, byte[] data, byte[] lenOut,
			int lenOff) throws KeyException {
		if (BaseWriter3.fipsEnabled)
			throw new CompressionException(
					"Chacha is not supported in FIPS compliance mode.");
		this.poly1305.reset();
		// The header engine is rekeyed on every call with macKey, the third argument as nonce, and
		// counter 0.
		this.poly1305.setKeyAndNonce(this.macKey, data, 0L);
		byte[] b = StringUtil2.subArray(key, offset, 4);
		this.poly1305.process(b);
		if (lenOut != null) {
			System.arraycopy(b, 0, lenOut, lenOff, 4);
			return 0;
		}
		return StringUtil2.readInt(b, 0, 4);
	}

	@Override
	public byte[] doFinal(byte[] data, int offset, int len) throws Exception {
		return null;
	}

	@Override
	public int getBlockSize() {
		return 16;
	}

	@Override
	public int getTagSize() {
		return 16;
	}

	@Override
	public boolean isAuthenticated() {
		return true;
	}

	@Override
	public int update(byte[] data, int offset, int len, byte[] dataOut,
			int dataOutOffset) throws Exception {
		return 0;
	}
}
