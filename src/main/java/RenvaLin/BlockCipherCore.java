package RenvaLin;

/**
 * The TEA family block function on the first 8 bytes of a block, big-endian words, 128-bit key: variant 0
 * is TEA, variant 1 XTEA; rounds counts cycles (32 as published).
 */
class BlockCipherCore {
  private static final int DELTA = 0x9E3779B9;

  /** The four big-endian key words of a 16-byte key. */
  static void loadKey(byte[] key, int[] k) {
    for (int i = 0; i < 4; i++)
      k[i] = StringUtil2.readInt(key, 4 * i, 4);
  }

  static void processForward(byte[] block, int[] k, int rounds, int variant) {
    int v0 = StringUtil2.readInt(block, 0, 4), v1 = StringUtil2.readInt(block, 4, 4);
    int sum = 0;
    for (int i = 0; i < rounds; i++) {
      if (variant == 1) {
        v0 += (((v1 << 4) ^ (v1 >>> 5)) + v1) ^ (sum + k[sum & 3]);
        sum += DELTA;
        v1 += (((v0 << 4) ^ (v0 >>> 5)) + v0) ^ (sum + k[(sum >>> 11) & 3]);
      } else {
        sum += DELTA;
        v0 += ((v1 << 4) + k[0]) ^ (v1 + sum) ^ ((v1 >>> 5) + k[1]);
        v1 += ((v0 << 4) + k[2]) ^ (v0 + sum) ^ ((v0 >>> 5) + k[3]);
      }
    }
    StringUtil2.writeLong(v0, block, 0, 4);
    StringUtil2.writeLong(v1, block, 4, 4);
  }

  static void processReverse(byte[] block, int[] k, int rounds, int variant) {
    int v0 = StringUtil2.readInt(block, 0, 4), v1 = StringUtil2.readInt(block, 4, 4);
    int sum = DELTA * rounds;
    for (int i = 0; i < rounds; i++) {
      if (variant == 1) {
        v1 -= (((v0 << 4) ^ (v0 >>> 5)) + v0) ^ (sum + k[(sum >>> 11) & 3]);
        sum -= DELTA;
        v0 -= (((v1 << 4) ^ (v1 >>> 5)) + v1) ^ (sum + k[sum & 3]);
      } else {
        v1 -= ((v0 << 4) + k[2]) ^ (v0 + sum) ^ ((v0 >>> 5) + k[3]);
        v0 -= ((v1 << 4) + k[0]) ^ (v1 + sum) ^ ((v1 >>> 5) + k[1]);
        sum -= DELTA;
      }
    }
    StringUtil2.writeLong(v0, block, 0, 4);
    StringUtil2.writeLong(v1, block, 4, 4);
  }
}
