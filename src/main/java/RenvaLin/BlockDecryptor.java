package RenvaLin;

/** AES decryption in the mode and padding of its spec (AesCipherSpec, BlockCipherSpec256). */
class BlockDecryptor extends BlockCipherBase {
  private final int[] encryption = new int[60];
  private final int[] decryption = new int[60];
  private final int rounds;

  BlockDecryptor(byte[] key, byte[] iv, int mode, int padding, int feedbackSize) throws KeyException {
    super(iv, 16, 16, mode, padding, feedbackSize);
    if (key.length != 16 && key.length != 24 && key.length != 32)
      throw new KeyException("AES keys are 128, 192 or 256 bits long.");
    rounds = BlockCipherEngine.expandKey(key, 0, key.length, encryption, decryption);
    initialized = true;
    ivSet = true;
  }

  @Override
  protected void processBlock() throws Exception {
    if (mode == 3 || mode == 4)
      BlockCipherEngine.encryptBlock(buffer, encryption, rounds);
    else
      BlockCipherEngine.decryptBlock(buffer, decryption, rounds);
  }
}
