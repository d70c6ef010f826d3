/*
 * Stream cipher over blocks: the constructor prepares a 20-round Salsa20Cipher at startBlockIndex
 * and marks the stream ready, and each block then transforms buffer in place.
 */
package RenvaLin;

class CryptoBlockStream extends BaseBlockCipher {
    private Salsa20Cipher engine;

    CryptoBlockStream(byte[] nonce, byte[] iv, int fileSize, int partitionSize, long startBlockIndex) throws KeyException {
        super(iv, 64, 64, fileSize, partitionSize, 64);
        this.engine = new Salsa20Cipher();
        // The last argument is 1 for a 24-byte iv and 0 for any other length.
        this.engine.init(nonce, iv, startBlockIndex, 20, iv.length == 24 ? 1 : 0);
        this.streaming = true;
        this.initialized = true;
        this.ivSet = true;
    }

    @Override
    protected void processBlock() throws Exception {
        // Process current block.
        engine.processBytes(buffer);
    }
}
