package RenvaLin;

/**
 * The AES (Rijndael, 128-bit block) block function: key expansion, the forward and the inverse cipher on
 * one 16-byte block in place. Round keys are 4 big-endian words a round; the decryption schedule holds
 * them in reverse round order.
 */
class BlockCipherEngine {
  private static final byte[] SBOX = new byte[256];
  private static final byte[] INV_SBOX = new byte[256];

  static {
    // the S-box: the multiplicative inverse in GF(2^8) followed by the affine map
    int p = 1, q = 1;
    do {
      p = p ^ (p << 1) ^ ((p & 0x80) != 0 ? 0x1b : 0);
      p &= 0xff;
      q ^= q << 1;
      q ^= q << 2;
      q ^= q << 4;
      q &= 0xff;
      if ((q & 0x80) != 0)
        q ^= 0x09;
      int x = q ^ rotl8(q, 1) ^ rotl8(q, 2) ^ rotl8(q, 3) ^ rotl8(q, 4) ^ 0x63;
      SBOX[p] = (byte) x;
    } while (p != 1);
    SBOX[0] = 0x63;
    for (int i = 0; i < 256; i++)
      INV_SBOX[SBOX[i] & 0xff] = (byte) i;
  }

  private static int rotl8(int x, int n) {
    return ((x << n) | (x >>> (8 - n))) & 0xff;
  }

  private static int xtime(int b) {
    b <<= 1;
    return ((b & 0x100) != 0 ? b ^ 0x11b : b) & 0xff;
  }

  private static int mul(int a, int b) {
    int r = 0;
    while (b != 0) {
      if ((b & 1) != 0)
        r ^= a;
      a = xtime(a);
      b >>>= 1;
    }
    return r;
  }

  private static int subWord(int w) {
    return (SBOX[w >>> 24] & 0xff) << 24 | (SBOX[(w >>> 16) & 0xff] & 0xff) << 16
        | (SBOX[(w >>> 8) & 0xff] & 0xff) << 8 | (SBOX[w & 0xff] & 0xff);
  }

  /**
   * Expands len bytes (16, 24 or 32) of key at offset into the encryption and decryption round keys
   * (arrays of at least 60 words; either may be null) and returns the number of rounds.
   */
  static int expandKey(byte[] key, int offset, int len, int[] enc, int[] dec) {
    if (len != 16 && len != 24 && len != 32)
      throw new IllegalArgumentException("AES keys are 128, 192 or 256 bits long.");
    int nk = len / 4;
    int rounds = nk + 6;
    int total = 4 * (rounds + 1);
    int[] w = new int[total];
    for (int i = 0; i < nk; i++)
      w[i] = StringUtil2.readInt(key, offset + 4 * i, 4);
    int rcon = 1;
    for (int i = nk; i < total; i++) {
      int t = w[i - 1];
      if (i % nk == 0) {
        t = subWord(t << 8 | t >>> 24) ^ (rcon << 24);
        rcon = xtime(rcon);
      } else if (nk > 6 && i % nk == 4) {
        t = subWord(t);
      }
      w[i] = w[i - nk] ^ t;
    }
    if (enc != null)
      System.arraycopy(w, 0, enc, 0, total);
    if (dec != null)
      for (int r = 0; r <= rounds; r++)
        System.arraycopy(w, (rounds - r) * 4, dec, r * 4, 4);
    return rounds;
  }

  private static void addRoundKey(byte[] s, int[] w, int round) {
    for (int c = 0; c < 4; c++) {
      int k = w[round * 4 + c];
      s[4 * c] ^= (byte) (k >>> 24);
      s[4 * c + 1] ^= (byte) (k >>> 16);
      s[4 * c + 2] ^= (byte) (k >>> 8);
      s[4 * c + 3] ^= (byte) k;
    }
  }

  // Row r moves left by r places (right by r when inverse); the block is column-major.
  private static void shiftRows(byte[] s, boolean inverse) {
    byte[] t = s.clone();
    for (int r = 1; r < 4; r++)
      for (int c = 0; c < 4; c++) {
        int from = inverse ? (c - r + 4) % 4 : (c + r) % 4;
        s[4 * c + r] = t[4 * from + r];
      }
  }

  private static void mixColumns(byte[] s, boolean inverse) {
    for (int c = 0; c < 4; c++) {
      int a0 = s[4 * c] & 0xff, a1 = s[4 * c + 1] & 0xff, a2 = s[4 * c + 2] & 0xff, a3 = s[4 * c + 3] & 0xff;
      if (inverse) {
        s[4 * c] = (byte) (mul(a0, 14) ^ mul(a1, 11) ^ mul(a2, 13) ^ mul(a3, 9));
        s[4 * c + 1] = (byte) (mul(a0, 9) ^ mul(a1, 14) ^ mul(a2, 11) ^ mul(a3, 13));
        s[4 * c + 2] = (byte) (mul(a0, 13) ^ mul(a1, 9) ^ mul(a2, 14) ^ mul(a3, 11));
        s[4 * c + 3] = (byte) (mul(a0, 11) ^ mul(a1, 13) ^ mul(a2, 9) ^ mul(a3, 14));
      } else {
        s[4 * c] = (byte) (xtime(a0) ^ xtime(a1) ^ a1 ^ a2 ^ a3);
        s[4 * c + 1] = (byte) (a0 ^ xtime(a1) ^ xtime(a2) ^ a2 ^ a3);
        s[4 * c + 2] = (byte) (a0 ^ a1 ^ xtime(a2) ^ xtime(a3) ^ a3);
        s[4 * c + 3] = (byte) (xtime(a0) ^ a0 ^ a1 ^ a2 ^ xtime(a3));
      }
    }
  }

  /** Encrypts the first 16 bytes of block in place with the encryption round keys. */
  static void encryptBlock(byte[] block, int[] w, int rounds) {
    addRoundKey(block, w, 0);
    for (int round = 1; round <= rounds; round++) {
      for (int i = 0; i < 16; i++)
        block[i] = SBOX[block[i] & 0xff];
      shiftRows(block, false);
      if (round != rounds)
        mixColumns(block, false);
      addRoundKey(block, w, round);
    }
  }

  /** Decrypts the first 16 bytes of block in place with the decryption round keys. */
  static void decryptBlock(byte[] block, int[] dec, int rounds) {
    addRoundKey(block, dec, 0);
    for (int round = 1; round <= rounds; round++) {
      shiftRows(block, true);
      for (int i = 0; i < 16; i++)
        block[i] = INV_SBOX[block[i] & 0xff];
      addRoundKey(block, dec, round);
      if (round != rounds)
        mixColumns(block, true);
    }
  }
}
