/*
 * Adapts a ChachaEngine to the BaseBlockCipher buffering scheme, so each filled 64-byte buffer is
 * transformed in place by the engine.
 */
package RenvaLin;

class ChachaBlockCipher extends BaseBlockCipher {
	private ChachaEngine chacha = new ChachaEngine();

	public void setKeyAndNonce(byte[] key, byte[] nonce, long counter) {
		this.chacha.reset();
		this.chacha.setKeyAndNonce(key, nonce, counter);
	}

	ChachaBlockCipher(byte[] key, byte[] nonce, int heapSize,
			int initialOffset, long initialCounter) {
		super(nonce, 64, 64, heapSize, initialOffset, 64);
		this.chacha.setKeyAndNonce(key, nonce, initialCounter);
		// The engine is keyed in the constructor, so these flags mark the cipher ready without a
		// later setup call.
		this.initialized = true;
		this.streaming = true;
		this.ivSet = true;
	}

	@Override
	protected void processBlock() throws Exception {
		this.chacha.process(this.buffer);
	}
}
