package RenvaLin;

/** AES encryption in the mode and padding of its spec (AesCipherSpec, BlockCipherSpec256). */
class BlockEncryptor extends BaseBlockCipher {
  private final int[] schedule = new int[60];
  private final int rounds;

  BlockEncryptor(byte[] key, byte[] iv, int mode, int padding, int feedbackSize) throws KeyException {
    super(iv, 16, 16, mode, padding, feedbackSize);
    if (key.length != 16 && key.length != 24 && key.length != 32)
      throw new KeyException("AES keys are 128, 192 or 256 bits long.");
    rounds = BlockCipherEngine.expandKey(key, 0, key.length, schedule, null);
    initialized = true;
    ivSet = true;
  }

  @Override
  protected void processBlock() throws Exception {
    BlockCipherEngine.encryptBlock(buffer, schedule, rounds);
  }
}
