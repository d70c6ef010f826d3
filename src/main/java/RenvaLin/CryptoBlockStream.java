package RenvaLin;

class CryptoBlockStream extends BaseBlockStream {
    private CtrEngine engine;

    CryptoBlockStream(byte[] nonce, byte[] iv, int fileSize, int partitionSize, long startBlockIndex) {
        super(iv, 64, 64, fileSize, partitionSize, 64);
        this.engine = new CtrEngine();
        this.engine.init(nonce, iv, startBlockIndex);
        this.counterMode = true;
        this.initialized = true;
        this.started = true;
    }

    @Override
    protected void processBlock() throws Exception {
        // Process current block.
        engine.process(buffer);
    }
}
