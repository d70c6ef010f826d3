package RenvaLin;

/** XXTEA encryption in the mode and padding of its spec (BlockCipherSpec64); the IV length is the block size. */
class XxteaEncipherStream extends BaseBlockCipher {
  private final int[] keySchedule = new int[4];

  XxteaEncipherStream(byte[] key, byte[] iv, int mode, int padding, int feedbackSize) {
    super(iv, iv.length, iv.length, mode, padding, feedbackSize);
    XxteaCipher.expandKey(key, keySchedule);
    initialized = true;
    ivSet = true;
  }

  @Override
  protected void processBlock() throws Exception {
    XxteaCipher.encrypt(buffer, keySchedule);
  }
}
