package RenvaLin;

/**
 * 使用扩展密钥处理数据块的加密模式。
 */
class KeyedBlockMode extends BaseBlockCipher {
	/** 扩展后的轮密钥。<br>  */
	private int[] mRk = new int[40];

	/** 加密用的查找表。<br>  */
	private int[] mSBoxTable = new int[1024];

	/**
	 * 构造器。<br>
	 * 实例化对象。<br>
	 * @param key 密钥。
	 * @param iv iv。
	 * @param blockSize 块大小。
	 * @param keySize 密钥长度。
	 * @param keyBlockIndex 密钥块索引。
	 */
	KeyedBlockMode(byte[] key, byte[] iv,
			int blockSize, int keySize,
			int keyBlockIndex) {
		super(iv, 16, 16, blockSize, keySize, keyBlockIndex);
		// Fills mRk and mSBoxTable from the key; processBlock reads both, so this must run before
		// any block is processed.
		BlockTransform.expandKey(key, mRk, mSBoxTable);
		initialized = true;
		ivSet = true;
	}

	/**
	 * 用扩展的密钥处理当前缓冲区。<br>
	 * @exception Exception 处理出错。
	 */
	@Override
	protected void processBlock() throws Exception {
		BlockTransform.transformBlock(buffer, mRk, mSBoxTable);
	}
}
