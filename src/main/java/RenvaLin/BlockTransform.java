package RenvaLin;

/**
 * The Twofish block function (128-bit block, keys up to 256 bits, zero-padded to 128, 192 or 256): the key
 * schedule gives the 40 subkeys and the four key-dependent S-boxes already multiplied by the MDS matrix
 * (4 x 256 words); transformBlock encrypts one 16-byte block in place.
 */
class BlockTransform {
  private static final int[][] T = {
    { 0x8, 0x1, 0x7, 0xD, 0x6, 0xF, 0x3, 0x2, 0x0, 0xB, 0x5, 0x9, 0xE, 0xC, 0xA, 0x4 },
    { 0xE, 0xC, 0xB, 0x8, 0x1, 0x2, 0x3, 0x5, 0xF, 0x4, 0xA, 0x6, 0x7, 0x0, 0x9, 0xD },
    { 0xB, 0xA, 0x5, 0xE, 0x6, 0xD, 0x9, 0x0, 0xC, 0x8, 0xF, 0x3, 0x2, 0x4, 0x7, 0x1 },
    { 0xD, 0x7, 0xF, 0x4, 0x1, 0x2, 0x6, 0xE, 0x9, 0xB, 0x3, 0x0, 0x8, 0x5, 0xC, 0xA },
    { 0x2, 0x8, 0xB, 0xD, 0xF, 0x7, 0x6, 0xE, 0x3, 0x1, 0x9, 0x4, 0x0, 0xA, 0xC, 0x5 },
    { 0x1, 0xE, 0x2, 0xB, 0x4, 0xC, 0x3, 0x7, 0x6, 0xD, 0xA, 0x5, 0xF, 0x9, 0x0, 0x8 },
    { 0x4, 0xC, 0x7, 0x5, 0x1, 0x6, 0x9, 0xA, 0x0, 0xE, 0xD, 0x8, 0x2, 0xB, 0x3, 0xF },
    { 0xB, 0x9, 0x5, 0x1, 0xC, 0x3, 0xD, 0xE, 0x6, 0x4, 0x7, 0xF, 0x2, 0x0, 0x8, 0xA } };
  private static final int[] Q0 = new int[256];
  private static final int[] Q1 = new int[256];
  private static final int[][] MDS = {
    { 0x01, 0xEF, 0x5B, 0x5B }, { 0x5B, 0xEF, 0xEF, 0x01 }, { 0xEF, 0x5B, 0x01, 0xEF }, { 0xEF, 0x01, 0xEF, 0x5B } };
  private static final int[][] RS = {
    { 0x01, 0xA4, 0x55, 0x87, 0x5A, 0x58, 0xDB, 0x9E }, { 0xA4, 0x56, 0x82, 0xF3, 0x1E, 0xC6, 0x68, 0xE5 },
    { 0x02, 0xA1, 0xFC, 0xC1, 0x47, 0xAE, 0x3D, 0x19 }, { 0xA4, 0x55, 0x87, 0x5A, 0x58, 0xDB, 0x9E, 0x03 } };

  static {
    for (int x = 0; x < 256; x++) {
      Q0[x] = q(x, 0);
      Q1[x] = q(x, 4);
    }
  }

  private static int ror4(int x, int n) {
    return ((x >>> n) | (x << (4 - n))) & 0xF;
  }

  private static int q(int x, int t) {
    int a = x >>> 4, b = x & 0xF;
    int a1 = a ^ b, b1 = a ^ ror4(b, 1) ^ (8 * a & 0xF);
    int a2 = T[t][a1], b2 = T[t + 1][b1];
    int a3 = a2 ^ b2, b3 = a2 ^ ror4(b2, 1) ^ (8 * a2 & 0xF);
    return T[t + 3][b3] << 4 | T[t + 2][a3];
  }

  private static int gfMul(int a, int b, int poly) {
    int r = 0;
    while (b != 0) {
      if ((b & 1) != 0)
        r ^= a;
      a <<= 1;
      if ((a & 0x100) != 0)
        a ^= poly;
      b >>>= 1;
    }
    return r;
  }

  // The MDS matrix times column y (y0 the low byte), little-endian result.
  private static int mds(int y0, int y1, int y2, int y3) {
    int[] y = { y0, y1, y2, y3 };
    int z = 0;
    for (int i = 0; i < 4; i++) {
      int v = 0;
      for (int j = 0; j < 4; j++)
        v ^= gfMul(MDS[i][j], y[j], 0x169);
      z |= v << (8 * i);
    }
    return z;
  }

  // The q chain of h for byte position i of a word x, with the key words l (k of them).
  private static int chain(int i, int x, int[] l, int k) {
    int y = x;
    if (k == 4)
      y = (i == 0 || i == 3 ? Q1[y] : Q0[y]) ^ (l[3] >>> (8 * i) & 0xFF);
    if (k >= 3)
      y = (i == 0 || i == 1 ? Q1[y] : Q0[y]) ^ (l[2] >>> (8 * i) & 0xFF);
    switch (i) {
    case 0:
      return Q1[Q0[Q0[y] ^ (l[1] & 0xFF)] ^ (l[0] & 0xFF)];
    case 1:
      return Q0[Q0[Q1[y] ^ (l[1] >>> 8 & 0xFF)] ^ (l[0] >>> 8 & 0xFF)];
    case 2:
      return Q1[Q1[Q0[y] ^ (l[1] >>> 16 & 0xFF)] ^ (l[0] >>> 16 & 0xFF)];
    default:
      return Q0[Q1[Q1[y] ^ (l[1] >>> 24 & 0xFF)] ^ (l[0] >>> 24 & 0xFF)];
    }
  }

  private static int h(int x, int[] l, int k) {
    return mds(chain(0, x & 0xFF, l, k), chain(1, x >>> 8 & 0xFF, l, k), chain(2, x >>> 16 & 0xFF, l, k),
        chain(3, x >>> 24 & 0xFF, l, k));
  }

  private static int le(byte[] b, int i) {
    return (b[i] & 0xff) | (b[i + 1] & 0xff) << 8 | (b[i + 2] & 0xff) << 16 | (b[i + 3] & 0xff) << 24;
  }

  /** Expands key into the 40 subkeys and the 4 x 256 key-dependent S-box words. */
  static void expandKey(byte[] key, int[] subkeys, int[] sbox) {
    int n = key.length <= 16 ? 16 : key.length <= 24 ? 24 : 32;
    byte[] m = new byte[n];
    System.arraycopy(key, 0, m, 0, Math.min(key.length, n));
    int k = n / 8;
    int[] me = new int[k], mo = new int[k], s = new int[k];
    for (int i = 0; i < k; i++) {
      me[i] = le(m, 8 * i);
      mo[i] = le(m, 8 * i + 4);
      int w = 0;
      for (int r = 0; r < 4; r++) {
        int v = 0;
        for (int c = 0; c < 8; c++)
          v ^= gfMul(RS[r][c], m[8 * i + c] & 0xff, 0x14D);
        w |= v << (8 * r);
      }
      s[k - 1 - i] = w;
    }
    int rho = 0x01010101;
    for (int i = 0; i < 20; i++) {
      int a = h(2 * i * rho, me, k);
      int b = Integer.rotateLeft(h((2 * i + 1) * rho, mo, k), 8);
      subkeys[2 * i] = a + b;
      subkeys[2 * i + 1] = Integer.rotateLeft(a + 2 * b, 9);
    }
    for (int x = 0; x < 256; x++)
      for (int i = 0; i < 4; i++) {
        int y = chain(i, x, s, k);
        int[] col = new int[4];
        col[i] = y;
        sbox[i * 256 + x] = mds(col[0], col[1], col[2], col[3]);
      }
  }

  private static int g(int x, int[] sbox) {
    return sbox[x & 0xFF] ^ sbox[256 + (x >>> 8 & 0xFF)] ^ sbox[512 + (x >>> 16 & 0xFF)] ^ sbox[768 + (x >>> 24)];
  }

  /** Encrypts the first 16 bytes of block in place. */
  static void transformBlock(byte[] block, int[] subkeys, int[] sbox) {
    int r0 = le(block, 0) ^ subkeys[0], r1 = le(block, 4) ^ subkeys[1];
    int r2 = le(block, 8) ^ subkeys[2], r3 = le(block, 12) ^ subkeys[3];
    for (int round = 0; round < 16; round++) {
      int t0 = g(r0, sbox);
      int t1 = g(Integer.rotateLeft(r1, 8), sbox);
      r2 = Integer.rotateRight(r2 ^ (t0 + t1 + subkeys[2 * round + 8]), 1);
      r3 = Integer.rotateLeft(r3, 1) ^ (t0 + 2 * t1 + subkeys[2 * round + 9]);
      int a = r0, b = r1;
      r0 = r2;
      r1 = r3;
      r2 = a;
      r3 = b;
    }
    int[] out = { r2 ^ subkeys[4], r3 ^ subkeys[5], r0 ^ subkeys[6], r1 ^ subkeys[7] };
    for (int i = 0; i < 4; i++)
      StringUtil2.writeLongLittleEndian(out[i], block, 4 * i, 4);
  }
}
