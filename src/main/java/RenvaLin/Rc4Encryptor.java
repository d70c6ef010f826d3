package RenvaLin;

/** RC4 (ARCFOUR): a stream cipher that encrypts and decrypts alike; the IV is not used. */
class Rc4Encryptor extends BaseBlockCipher {
  private final int[] state = new int[256];
  private int i;
  private int j;

  Rc4Encryptor(byte[] key, byte[] iv, int mode, int padding) {
    super(iv, 64, iv == null ? 0 : iv.length, mode, padding, 0);
    if (key.length == 0 || key.length > 256)
      throw new IllegalArgumentException("RC4 keys are 1 to 256 bytes long.");
    for (int n = 0; n < 256; n++)
      state[n] = n;
    for (int n = 0, m = 0; n < 256; n++) {
      m = (m + state[n] + (key[n % key.length] & 0xff)) & 0xff;
      int t = state[n];
      state[n] = state[m];
      state[m] = t;
    }
    streaming = true;
    initialized = true;
    ivSet = true;
  }

  @Override
  protected void processBlock() throws Exception {
    for (int n = 0; n < buffer.length; n++) {
      i = (i + 1) & 0xff;
      j = (j + state[i]) & 0xff;
      int t = state[i];
      state[i] = state[j];
      state[j] = t;
      buffer[n] ^= state[(state[i] + state[j]) & 0xff];
    }
  }
}
