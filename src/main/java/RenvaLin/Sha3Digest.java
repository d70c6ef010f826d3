package RenvaLin;

/**
 * The SHA-3 hash (FIPS 202) over the Keccak-f[1600] permutation: subclasses set the hash size
 * (hashSizeValue, bits) and the rate (blockSize, bytes) and call initialize().
 */
public abstract class Sha3Digest extends DigestEngine {
  private static final long[] RC = {
    0x0000000000000001L, 0x0000000000008082L, 0x800000000000808AL, 0x8000000080008000L,
    0x000000000000808BL, 0x0000000080000001L, 0x8000000080008081L, 0x8000000000008009L,
    0x000000000000008AL, 0x0000000000000088L, 0x0000000080008009L, 0x000000008000000AL,
    0x000000008000808BL, 0x800000000000008BL, 0x8000000000008089L, 0x8000000000008003L,
    0x8000000000008002L, 0x8000000000000080L, 0x000000000000800AL, 0x800000008000000AL,
    0x8000000080008081L, 0x8000000000008080L, 0x0000000080000001L, 0x8000000080008008L };
  private static final int[] ROTATION = {
    0, 1, 62, 28, 27, 36, 44, 6, 55, 20, 3, 10, 43, 25, 39, 41, 45, 15, 21, 8, 18, 2, 61, 56, 14 };

  /** The rate in bytes. */
  protected int blockSize;
  private long[] state = new long[25];
  private byte[] queue;
  private int queued;

  @Override
  public void initialize() {
    state = new long[25];
    queue = new byte[blockSize];
    queued = 0;
  }

  @Override
  protected void hashCore(byte[] data, int offset, int length) {
    for (int i = 0; i < length; i++) {
      queue[queued++] = data[offset + i];
      if (queued == blockSize)
        absorb();
    }
  }

  @Override
  protected byte[] hashFinal() {
    for (int i = queued; i < blockSize; i++)
      queue[i] = 0;
    queue[queued] ^= 0x06;
    queue[blockSize - 1] ^= (byte) 0x80;
    absorb();
    byte[] out = new byte[hashSizeValue / 8];
    for (int i = 0; i < out.length; i++)
      out[i] = (byte) (state[i / 8] >>> (8 * (i % 8)));
    hashValue = out;
    return out;
  }

  /** Copies this digest's state into other. */
  protected void copyTo(Sha3Digest other) {
    other.hashSizeValue = hashSizeValue;
    other.blockSize = blockSize;
    other.state = state.clone();
    other.queue = queue.clone();
    other.queued = queued;
    other.hashValue = hashValue == null ? null : hashValue.clone();
  }

  private void absorb() {
    for (int i = 0; i < blockSize; i++)
      state[i / 8] ^= (queue[i] & 0xFFL) << (8 * (i % 8));
    queued = 0;
    permute(state);
  }

  private static void permute(long[] a) {
    long[] c = new long[5];
    long[] b = new long[25];
    for (int round = 0; round < 24; round++) {
      for (int x = 0; x < 5; x++)
        c[x] = a[x] ^ a[x + 5] ^ a[x + 10] ^ a[x + 15] ^ a[x + 20];
      for (int x = 0; x < 5; x++) {
        long d = c[(x + 4) % 5] ^ Long.rotateLeft(c[(x + 1) % 5], 1);
        for (int y = 0; y < 25; y += 5)
          a[y + x] ^= d;
      }
      for (int x = 0; x < 5; x++)
        for (int y = 0; y < 5; y++)
          b[y + 5 * ((2 * x + 3 * y) % 5)] = Long.rotateLeft(a[x + 5 * y], ROTATION[x + 5 * y]);
      for (int x = 0; x < 5; x++)
        for (int y = 0; y < 25; y += 5)
          a[y + x] = b[y + x] ^ (~b[y + (x + 1) % 5] & b[y + (x + 2) % 5]);
      a[0] ^= RC[round];
    }
  }
}
