package RenvaLin;

/*
 * Container class for symmetric cipher key, iv, salt and mac.
 * */
class KeyMaterial {

	byte[] key = null, iv = null, mac = null;

	int keySize = 0;
	byte[] salt = new byte[0], lastPassword = new byte[0]; // password salt and
	// last password
	boolean keyReuse = false;

	public KeyMaterial() {

	}

	public void setKeyReuse(boolean b) {
		this.keyReuse = b;
	}

	public byte[] getKey() {
		return this.key;
	}

	public byte[] getIv() {
		return this.iv;
	}

	public byte[] getMac() {
		return this.mac;
	}

	public byte[] getSalt() {
		return this.salt;
	}

	public void deriveKeys(byte[] password, byte[] salt, CipherSpec cipher)
			throws KeyException {
		// Derivation is skipped when password, salt and key size all match the previous call, so
		// the cached key, iv and mac are reused.
		if (!StringUtil2.areEqual(password, this.lastPassword)
				|| !StringUtil2.areEqual(salt, this.salt) || keySize != cipher.getKeySize()) {
			// The iteration count of 1000 is part of the key. Changing it changes every derived
			// key for the same password and salt.
			PasswordKeyDeriver derivefunc = new PasswordKeyDeriver(password, salt, 1000);
			int kSize = cipher.getKeySize();
			// The output layout is key, then iv, then a 2-byte mac. For example, with a key size
			// of 16 it is 34 bytes: 0–15 key, 16–31 iv, 32–33 mac.
			byte[] derivedKey = derivefunc.deriveBytes(2 + kSize * 2);
			// allocate space for derived keys and iv
			this.key = new byte[kSize];
			this.iv = new byte[kSize];
			this.mac = new byte[2];

			System.arraycopy(derivedKey, 0, this.key, 0, kSize); // first
			// 'key-size'
			// bytes are
			// key
			System.arraycopy(derivedKey, kSize, iv, 0, kSize); // next
			// 'key-size'
			// bytes are
			// our key iv
			System.arraycopy(derivedKey, kSize * 2, mac, 0, 2); // final 2 bytes is mac

			// The caller's arrays are stored by reference. Changing them afterwards changes what
			// the next cache check compares against.
			this.lastPassword = password; // not a typo
			this.salt = salt;
			this.keySize = cipher.getKeySize();
		}

	}

	public void deriveKeysWithSalt(byte[] password, CipherSpec cipher)
			throws Exception {
		byte[] salt = null;
		// The stored salt is reused only when reuse is enabled and its length matches the cipher's
		// salt size. Otherwise a fresh random salt forces re-derivation.
		if (this.keyReuse && this.salt.length == cipher.getSaltSize())
			salt = this.salt;
		else
			salt = KeyUtil.randomBytes(cipher.getSaltSize());

		deriveKeys(password, salt, cipher);
	}

}
