package RenvaLin;

/** DES decryption in the mode and padding of its spec (DesCipherSpec). */
class DesDecryptor extends BlockCipherBase {
  private final int[] keys = new int[32];

  DesDecryptor(byte[] key, byte[] iv, int mode, int padding, int feedbackSize) {
    super(iv, 8, 8, mode, padding, feedbackSize);
    DesUtil.expandKey(key, 0, keys);
    initialized = true;
    ivSet = true;
  }

  @Override
  protected void processBlock() throws Exception {
    if (mode == 3 || mode == 4)
      DesCore.encryptBlock(buffer, keys);
    else
      DesCore.decryptBlock(buffer, keys);
  }
}
