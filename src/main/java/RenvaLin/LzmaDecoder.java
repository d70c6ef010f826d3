package RenvaLin;

import java.io.IOException;

/**
 * Decodes LZMA symbols (literals, matches and repeated matches) from a range decoder into a
 * sliding window. Used for the chunks of an LZMA2 stream and for plain LZMA data.
 */
public class LzmaDecoder {
    static final int POS_STATES_MAX = 1 << 4;
    static final int MATCH_LEN_MIN = 2;
    static final int DIST_STATES = 4;
    static final int DIST_SLOTS = 1 << 6;
    static final int DIST_MODEL_START = 4;
    static final int DIST_MODEL_END = 14;
    static final int ALIGN_BITS = 4;
    static final int ALIGN_SIZE = 1 << ALIGN_BITS;
    static final int STATES = 12;
    static final int LIT_STATES = 7;

    private final SlidingWindow window;
    private final RangeDecoder rc;
    private final int posMask;
    private final int lc;
    private final int literalPosMask;

    final int[] reps = new int[4];
    int state;

    final short[][] isMatch = new short[STATES][POS_STATES_MAX];
    final short[] isRep = new short[STATES];
    final short[] isRep0 = new short[STATES];
    final short[] isRep1 = new short[STATES];
    final short[] isRep2 = new short[STATES];
    final short[][] isRep0Long = new short[STATES][POS_STATES_MAX];
    final short[][] distSlots = new short[DIST_STATES][DIST_SLOTS];
    final short[][] distSpecial = { new short[2], new short[2], new short[4], new short[4],
            new short[8], new short[8], new short[16], new short[16], new short[32], new short[32] };
    final short[] distAlign = new short[ALIGN_SIZE];
    final short[][] literals;
    final LengthDecoder matchLen = new LengthDecoder();
    final LengthDecoder repLen = new LengthDecoder();

    /**
     * @param window the window receiving the decoded bytes
     * @param rc the range decoder reading the compressed data
     * @param lc literal context bits
     * @param lp literal position bits
     * @param pb position bits
     */
    public LzmaDecoder(SlidingWindow window, RangeDecoder rc, int lc, int lp, int pb) {
        this.window = window;
        this.rc = rc;
        this.posMask = (1 << pb) - 1;
        this.lc = lc;
        this.literalPosMask = (1 << lp) - 1;
        this.literals = new short[1 << (lc + lp)][0x300];
        reset();
    }

    /** Resets the state and the probability models (not the window). */
    public void reset() {
        reps[0] = reps[1] = reps[2] = reps[3] = 0;
        state = 0;
        for (int i = 0; i < STATES; i++) {
            RangeDecoder.initProbs(isMatch[i]);
            RangeDecoder.initProbs(isRep0Long[i]);
        }
        RangeDecoder.initProbs(isRep);
        RangeDecoder.initProbs(isRep0);
        RangeDecoder.initProbs(isRep1);
        RangeDecoder.initProbs(isRep2);
        for (int i = 0; i < DIST_STATES; i++)
            RangeDecoder.initProbs(distSlots[i]);
        for (int i = 0; i < distSpecial.length; i++)
            RangeDecoder.initProbs(distSpecial[i]);
        RangeDecoder.initProbs(distAlign);
        for (int i = 0; i < literals.length; i++)
            RangeDecoder.initProbs(literals[i]);
        matchLen.reset();
        repLen.reset();
    }

    /** True when the last match decoded was the end marker of plain LZMA data. */
    public boolean endMarkerDetected() {
        return reps[0] == -1;
    }

    /** Decodes until the window limit is reached. */
    public void decode() throws IOException {
        window.flushPending();
        while (window.hasMore()) {
            int posState = window.position() & posMask;
            if (rc.decodeBit(isMatch[state], posState) == 0) {
                decodeLiteral();
            } else {
                int len = rc.decodeBit(isRep, state) == 0 ? decodeMatch(posState) : decodeRepMatch(posState);
                window.copyMatch(reps[0], len);
            }
        }
    }

    private void decodeLiteral() throws IOException {
        int prev = window.byteAtDistance(0);
        short[] probs = literals[(prev >> (8 - lc)) + ((window.position() & literalPosMask) << lc)];
        int symbol = 1;
        if (state < LIT_STATES) {
            do {
                symbol = (symbol << 1) | rc.decodeBit(probs, symbol);
            } while (symbol < 0x100);
        } else {
            int matchByte = window.byteAtDistance(reps[0]);
            int offset = 0x100;
            int matchBit;
            int bit;
            do {
                matchByte <<= 1;
                matchBit = matchByte & offset;
                bit = rc.decodeBit(probs, offset + matchBit + symbol);
                symbol = (symbol << 1) | bit;
                offset &= (0 - bit) ^ ~matchBit;
            } while (symbol < 0x100);
        }
        window.putByte((byte) symbol);
        state = state <= 3 ? 0 : (state <= 9 ? state - 3 : state - 6);
    }

    private int decodeMatch(int posState) throws IOException {
        state = state < LIT_STATES ? 7 : 10;
        reps[3] = reps[2];
        reps[2] = reps[1];
        reps[1] = reps[0];

        int len = matchLen.decode(posState);
        int distSlot = decodeBitTree(distSlots[len < DIST_STATES + MATCH_LEN_MIN ? len - MATCH_LEN_MIN : DIST_STATES - 1]);
        if (distSlot < DIST_MODEL_START) {
            reps[0] = distSlot;
        } else {
            int limit = (distSlot >>> 1) - 1;
            reps[0] = (2 | (distSlot & 1)) << limit;
            if (distSlot < DIST_MODEL_END) {
                reps[0] |= decodeReverseBitTree(distSpecial[distSlot - DIST_MODEL_START]);
            } else {
                reps[0] |= rc.decodeDirectBits(limit - ALIGN_BITS) << ALIGN_BITS;
                reps[0] |= decodeReverseBitTree(distAlign);
            }
        }
        return len;
    }

    private int decodeRepMatch(int posState) throws IOException {
        if (rc.decodeBit(isRep0, state) == 0) {
            if (rc.decodeBit(isRep0Long[state], posState) == 0) {
                state = state < LIT_STATES ? 9 : 11;
                return 1;
            }
        } else {
            int tmp;
            if (rc.decodeBit(isRep1, state) == 0) {
                tmp = reps[1];
            } else {
                if (rc.decodeBit(isRep2, state) == 0) {
                    tmp = reps[2];
                } else {
                    tmp = reps[3];
                    reps[3] = reps[2];
                }
                reps[2] = reps[1];
            }
            reps[1] = reps[0];
            reps[0] = tmp;
        }
        state = state < LIT_STATES ? 8 : 11;
        return repLen.decode(posState);
    }

    private int decodeBitTree(short[] probs) throws IOException {
        int symbol = 1;
        do {
            symbol = (symbol << 1) | rc.decodeBit(probs, symbol);
        } while (symbol < probs.length);
        return symbol - probs.length;
    }

    private int decodeReverseBitTree(short[] probs) throws IOException {
        int symbol = 1;
        int i = 0;
        int result = 0;
        do {
            int bit = rc.decodeBit(probs, symbol);
            symbol = (symbol << 1) | bit;
            result |= bit << i++;
        } while (symbol < probs.length);
        return result;
    }

    /** The length coder of matches and repeated matches. */
    class LengthDecoder {
        final short[] choice = new short[2];
        final short[][] low = new short[POS_STATES_MAX][8];
        final short[][] mid = new short[POS_STATES_MAX][8];
        final short[] high = new short[256];

        void reset() {
            RangeDecoder.initProbs(choice);
            for (int i = 0; i < POS_STATES_MAX; i++) {
                RangeDecoder.initProbs(low[i]);
                RangeDecoder.initProbs(mid[i]);
            }
            RangeDecoder.initProbs(high);
        }

        int decode(int posState) throws IOException {
            if (rc.decodeBit(choice, 0) == 0)
                return decodeBitTree(low[posState]) + MATCH_LEN_MIN;
            if (rc.decodeBit(choice, 1) == 0)
                return decodeBitTree(mid[posState]) + MATCH_LEN_MIN + 8;
            return decodeBitTree(high) + MATCH_LEN_MIN + 8 + 8;
        }
    }
}
