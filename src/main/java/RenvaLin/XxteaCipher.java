package RenvaLin;

/**
 * XXTEA (Corrected Block TEA): one block of any whole number of 32-bit words (at least two, little-endian),
 * 128-bit key.
 */
class XxteaCipher {
  private static final int DELTA = 0x9E3779B9;

  /** The four little-endian key words of a 16-byte key. */
  static void expandKey(byte[] key, int[] k) {
    for (int i = 0; i < 4; i++)
      k[i] = word(key, 4 * i);
  }

  private static int word(byte[] b, int i) {
    return (b[i] & 0xff) | (b[i + 1] & 0xff) << 8 | (b[i + 2] & 0xff) << 16 | (b[i + 3] & 0xff) << 24;
  }

  private static int[] words(byte[] b) {
    if (b.length < 8 || b.length % 4 != 0)
      throw new IllegalArgumentException("XXTEA blocks are a whole number of 32-bit words, at least two.");
    int[] v = new int[b.length / 4];
    for (int i = 0; i < v.length; i++)
      v[i] = word(b, 4 * i);
    return v;
  }

  private static void store(int[] v, byte[] b) {
    for (int i = 0; i < v.length; i++)
      StringUtil2.writeLongLittleEndian(v[i], b, 4 * i, 4);
  }

  private static int mx(int sum, int y, int z, int p, int e, int[] k) {
    return (((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4))) ^ ((sum ^ y) + (k[(p & 3) ^ e] ^ z));
  }

  static void encrypt(byte[] block, int[] k) {
    int[] v = words(block);
    int n = v.length;
    int rounds = 6 + 52 / n;
    int sum = 0, z = v[n - 1], y;
    while (rounds-- > 0) {
      sum += DELTA;
      int e = (sum >>> 2) & 3;
      int p;
      for (p = 0; p < n - 1; p++) {
        y = v[p + 1];
        z = v[p] += mx(sum, y, z, p, e, k);
      }
      y = v[0];
      z = v[n - 1] += mx(sum, y, z, p, e, k);
    }
    store(v, block);
  }

  static void decrypt(byte[] block, int[] k) {
    int[] v = words(block);
    int n = v.length;
    int rounds = 6 + 52 / n;
    int sum = rounds * DELTA, y = v[0], z;
    while (rounds-- > 0) {
      int e = (sum >>> 2) & 3;
      int p;
      for (p = n - 1; p > 0; p--) {
        z = v[p - 1];
        y = v[p] -= mx(sum, y, z, p, e, k);
      }
      z = v[n - 1];
      y = v[0] -= mx(sum, y, z, p, e, k);
      sum -= DELTA;
    }
    store(v, block);
  }
}
