package RenvaLin;

/** RC2 decryption in the mode and padding of its spec (Rc2Spec); see Rc2Encryptor. */
class Rc2Decryptor extends BlockCipherBase {
  private final int[] keys = new int[64];

  Rc2Decryptor(byte[] key, byte[] iv, int mode, int padding, int feedbackSize) {
    super(iv, 8, 8, mode, padding, feedbackSize);
    Rc2Encryptor.expandKey(key, key.length * 8, keys);
    initialized = true;
    ivSet = true;
  }

  @Override
  protected void processBlock() throws Exception {
    if (mode == 3 || mode == 4)
      Rc2Encryptor.encryptBlock(buffer, keys);
    else
      Rc2Encryptor.decryptBlock(buffer, keys);
  }
}
