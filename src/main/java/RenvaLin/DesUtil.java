package RenvaLin;

/** The DES key schedule: the 16 round keys of 48 bits, each kept as two 24-bit halves (32 ints). */
class DesUtil {
  private static final int[] PC1 = {
    57, 49, 41, 33, 25, 17, 9, 1, 58, 50, 42, 34, 26, 18,
    10, 2, 59, 51, 43, 35, 27, 19, 11, 3, 60, 52, 44, 36,
    63, 55, 47, 39, 31, 23, 15, 7, 62, 54, 46, 38, 30, 22,
    14, 6, 61, 53, 45, 37, 29, 21, 13, 5, 28, 20, 12, 4 };
  private static final int[] PC2 = {
    14, 17, 11, 24, 1, 5, 3, 28, 15, 6, 21, 10,
    23, 19, 12, 4, 26, 8, 16, 7, 27, 20, 13, 2,
    41, 52, 31, 37, 47, 55, 30, 40, 51, 45, 33, 48,
    44, 49, 39, 56, 34, 53, 46, 42, 50, 36, 29, 32 };
  private static final int[] SHIFTS = { 1, 1, 2, 2, 2, 2, 2, 2, 1, 2, 2, 2, 2, 2, 2, 1 };

  /** Bit i (from the top) of the result is bit table[i] (1-based from the top) of the width-bit value. */
  static long permute(long value, int[] table, int width) {
    long r = 0;
    for (int i = 0; i < table.length; i++)
      r = (r << 1) | ((value >>> (width - table[i])) & 1);
    return r;
  }

  /** Expands the 8 key bytes at offset (parity bits ignored) into the round keys. */
  static void expandKey(byte[] key, int offset, int[] keys) {
    long k = permute(StringUtil2.readLong(key, offset, 8), PC1, 64);
    long c = k >>> 28, d = k & 0xFFFFFFFL;
    for (int r = 0; r < 16; r++) {
      for (int s = 0; s < SHIFTS[r]; s++) {
        c = ((c << 1) | (c >>> 27)) & 0xFFFFFFFL;
        d = ((d << 1) | (d >>> 27)) & 0xFFFFFFFL;
      }
      long sub = permute(c << 28 | d, PC2, 56);
      keys[2 * r] = (int) (sub >>> 24) & 0xFFFFFF;
      keys[2 * r + 1] = (int) sub & 0xFFFFFF;
    }
  }
}
