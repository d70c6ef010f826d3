package RenvaLin;

/** DES encryption in the mode and padding of its spec (DesCipherSpec). */
class DesEncryptor extends BaseBlockCipher {
  private final int[] keys = new int[32];

  DesEncryptor(byte[] key, byte[] iv, int mode, int padding, int feedbackSize) {
    super(iv, 8, 8, mode, padding, feedbackSize);
    DesUtil.expandKey(key, 0, keys);
    initialized = true;
    ivSet = true;
  }

  @Override
  protected void processBlock() throws Exception {
    DesCore.encryptBlock(buffer, keys);
  }
}
