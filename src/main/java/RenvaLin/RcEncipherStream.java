package RenvaLin;

/** XXTEA encryption in the mode and padding of its spec (BlockCipherSpec64); the IV length is the block size. */
class RcEncipherStream extends BaseBlockCipher {
  private final int[] keySchedule = new int[4];

  RcEncipherStream(byte[] key, byte[] iv, int mode, int padding, int feedbackSize) {
    super(iv, iv.length, iv.length, mode, padding, feedbackSize);
    RcCipher.expandKey(key, keySchedule);
    initialized = true;
    ivSet = true;
  }

  @Override
  protected void processBlock() throws Exception {
    RcCipher.encrypt(buffer, keySchedule);
  }
}
