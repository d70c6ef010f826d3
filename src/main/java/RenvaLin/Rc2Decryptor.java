package RenvaLin;

/** RC2 decryption in the mode and padding of its spec (AesCipherSpec2); see AesEncryptor2. */
class Rc2Decryptor extends BlockCipherBase {
  private final int[] keys = new int[64];

  Rc2Decryptor(byte[] key, byte[] iv, int mode, int padding, int feedbackSize) {
    super(iv, 8, 8, mode, padding, feedbackSize);
    AesEncryptor2.expandKey(key, key.length * 8, keys);
    initialized = true;
    ivSet = true;
  }

  @Override
  protected void processBlock() throws Exception {
    if (mode == 3 || mode == 4)
      AesEncryptor2.encryptBlock(buffer, keys);
    else
      AesEncryptor2.decryptBlock(buffer, keys);
  }
}
