package RenvaLin;

/**
 * The 2-, 3- and 4-byte hash tables of the match finders (CRC-based hashing of the bytes at the
 * current position).
 */
final class MatchHash {
    private static final int[] crcTable = new int[256];

    static {
        for (int i = 0; i < 256; i++) {
            int r = i;
            for (int j = 0; j < 8; j++)
                r = (r & 1) != 0 ? (r >>> 1) ^ 0xEDB88320 : r >>> 1;
            crcTable[i] = r;
        }
    }

    private static final int HASH_2_MASK = (1 << 10) - 1;
    private static final int HASH_3_MASK = (1 << 16) - 1;

    private final int hash4Mask;
    private final int[] hash2Table = new int[1 << 10];
    private final int[] hash3Table = new int[1 << 16];
    private final int[] hash4Table;
    private int hash2Value;
    private int hash3Value;
    private int hash4Value;

    MatchHash(int dictSize) {
        int h = dictSize - 1;
        h |= h >>> 1;
        h |= h >>> 2;
        h |= h >>> 4;
        h |= h >>> 8;
        h >>>= 1;
        h |= 0xFFFF;
        if (h > (1 << 24))
            h >>>= 1;
        hash4Table = new int[h + 1];
        hash4Mask = h;
    }

    void calcHashes(byte[] buf, int off) {
        int temp = crcTable[buf[off] & 0xFF] ^ (buf[off + 1] & 0xFF);
        hash2Value = temp & HASH_2_MASK;
        temp ^= (buf[off + 2] & 0xFF) << 8;
        hash3Value = temp & HASH_3_MASK;
        temp ^= crcTable[buf[off + 3] & 0xFF] << 5;
        hash4Value = temp & hash4Mask;
    }

    int getHash2Pos() {
        return hash2Table[hash2Value];
    }

    int getHash3Pos() {
        return hash3Table[hash3Value];
    }

    int getHash4Pos() {
        return hash4Table[hash4Value];
    }

    void updateTables(int pos) {
        hash2Table[hash2Value] = pos;
        hash3Table[hash3Value] = pos;
        hash4Table[hash4Value] = pos;
    }

    void subtractOffset(int offset) {
        MatchFinder.subtractOffset(hash2Table, offset);
        MatchFinder.subtractOffset(hash3Table, offset);
        MatchFinder.subtractOffset(hash4Table, offset);
    }
}
