package RenvaLin;

/**
 * The ChaCha20 stream cipher: process() XORs the keystream into the data in place, continuing where the
 * last call stopped. A 12-byte nonce takes a 32-bit block counter (RFC 8439), an 8-byte nonce a 64-bit one
 * (the original ChaCha, as OpenSSH uses it).
 */
public class ChachaEngine {
  private final int[] state = new int[16];
  private final int[] work = new int[16];
  private final byte[] keystream = new byte[64];
  private int position = 64;
  private long initialCounter;
  private int nonceLength;
  private boolean keySet;

  /** Sets the key (16 or 32 bytes), nonce (8 or 12 bytes) and starting block counter. */
  public void setKeyAndNonce(byte[] key, byte[] nonce, long counter) {
    if (key.length != 32 && key.length != 16)
      throw new IllegalArgumentException("ChaCha20 keys are 128 or 256 bits long.");
    if (nonce.length != 8 && nonce.length != 12)
      throw new IllegalArgumentException("ChaCha20 nonces are 64 or 96 bits long.");
    state[0] = 0x61707865;
    state[1] = key.length == 32 ? 0x3320646e : 0x3120646e;
    state[2] = key.length == 32 ? 0x79622d32 : 0x79622d36;
    state[3] = 0x6b206574;
    for (int i = 0; i < 8; i++)
      state[4 + i] = le(key, (4 * i) % key.length);
    nonceLength = nonce.length;
    for (int i = 0; i < nonce.length / 4; i++)
      state[16 - nonce.length / 4 + i] = le(nonce, 4 * i);
    initialCounter = counter;
    setCounter(counter);
    keySet = true;
  }

  /** Goes back to the start of the keystream. */
  public void reset() {
    if (keySet)
      setCounter(initialCounter);
  }

  private void setCounter(long counter) {
    state[12] = (int) counter;
    if (nonceLength == 8)
      state[13] = (int) (counter >>> 32);
    position = 64;
  }

  /** XORs the next data.length keystream bytes into data. */
  public void process(byte[] data) {
    process(data, 0, data.length);
  }

  public void process(byte[] data, int offset, int length) {
    if (!keySet)
      throw new IllegalStateException("The ChaCha20 key is not set.");
    for (int i = 0; i < length; i++) {
      if (position == 64) {
        block(state, work, keystream);
        if (++state[12] == 0 && nonceLength == 8)
          state[13]++;
        position = 0;
      }
      data[offset + i] ^= keystream[position++];
    }
  }

  private static int le(byte[] b, int i) {
    return (b[i] & 0xff) | (b[i + 1] & 0xff) << 8 | (b[i + 2] & 0xff) << 16 | (b[i + 3] & 0xff) << 24;
  }

  private static void quarter(int[] x, int a, int b, int c, int d) {
    x[a] += x[b]; x[d] = Integer.rotateLeft(x[d] ^ x[a], 16);
    x[c] += x[d]; x[b] = Integer.rotateLeft(x[b] ^ x[c], 12);
    x[a] += x[b]; x[d] = Integer.rotateLeft(x[d] ^ x[a], 8);
    x[c] += x[d]; x[b] = Integer.rotateLeft(x[b] ^ x[c], 7);
  }

  /** The 64-byte ChaCha20 block of state. */
  static void block(int[] state, int[] x, byte[] out) {
    System.arraycopy(state, 0, x, 0, 16);
    for (int i = 0; i < 10; i++) {
      quarter(x, 0, 4, 8, 12);
      quarter(x, 1, 5, 9, 13);
      quarter(x, 2, 6, 10, 14);
      quarter(x, 3, 7, 11, 15);
      quarter(x, 0, 5, 10, 15);
      quarter(x, 1, 6, 11, 12);
      quarter(x, 2, 7, 8, 13);
      quarter(x, 3, 4, 9, 14);
    }
    for (int i = 0; i < 16; i++)
      StringUtil2.writeLongLittleEndian(x[i] + state[i], out, 4 * i, 4);
  }
}
