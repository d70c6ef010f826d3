package RenvaLin;

/**
 * Hash chain match finder: follows the chain of earlier positions with the same 4-byte hash.
 */
final class HashChainFinder extends MatchFinder {
    private final MatchHash hash;
    private final int[] chain;
    private final IntPairs matches;
    private final int depthLimit;
    private final int cyclicSize;
    private int cyclicPos = -1;
    private int lzPos;

    HashChainFinder(int dictSize, int extraSizeBefore, int extraSizeAfter, int niceLen, int matchLenMax, int historyAge) {
        super(dictSize, extraSizeBefore, extraSizeAfter, niceLen, matchLenMax);
        hash = new MatchHash(dictSize);
        cyclicSize = dictSize + 1;
        chain = new int[cyclicSize];
        lzPos = cyclicSize;
        matches = new IntPairs(niceLen - 1);
        depthLimit = historyAge > 0 ? historyAge : 4 + niceLen / 4;
    }

    private int movePos() {
        int avail = advanceAndCheck(4, 4);
        if (avail != 0) {
            if (++lzPos == Integer.MAX_VALUE) {
                int offset = Integer.MAX_VALUE - cyclicSize;
                hash.subtractOffset(offset);
                subtractOffset(chain, offset);
                lzPos -= offset;
            }
            if (++cyclicPos == cyclicSize)
                cyclicPos = 0;
        }
        return avail;
    }

    @Override
    public IntPairs getMatchFinderState() {
        matches.count = 0;
        int matchLenLimit = matchLenMax;
        int niceLenLimit = niceLen;
        int avail = movePos();
        if (avail < matchLenLimit) {
            if (avail == 0)
                return matches;
            matchLenLimit = avail;
            if (niceLenLimit > avail)
                niceLenLimit = avail;
        }

        hash.calcHashes(buffer, readPos);
        int delta2 = lzPos - hash.getHash2Pos();
        int delta3 = lzPos - hash.getHash3Pos();
        int currentMatch = hash.getHash4Pos();
        hash.updateTables(lzPos);
        chain[cyclicPos] = currentMatch;

        int lenBest = 0;
        if (delta2 < cyclicSize && buffer[readPos - delta2] == buffer[readPos]) {
            lenBest = 2;
            matches.first[0] = 2;
            matches.second[0] = delta2 - 1;
            matches.count = 1;
        }
        if (delta2 != delta3 && delta3 < cyclicSize && buffer[readPos - delta3] == buffer[readPos]) {
            lenBest = 3;
            matches.second[matches.count++] = delta3 - 1;
            delta2 = delta3;
        }
        if (matches.count > 0) {
            while (lenBest < matchLenLimit && buffer[readPos + lenBest - delta2] == buffer[readPos + lenBest])
                ++lenBest;
            matches.first[matches.count - 1] = lenBest;
            if (lenBest >= niceLenLimit)
                return matches;
        }
        if (lenBest < 3)
            lenBest = 3;

        int depth = depthLimit;
        while (true) {
            int delta = lzPos - currentMatch;
            if (depth-- == 0 || delta >= cyclicSize)
                return matches;
            currentMatch = chain[cyclicPos - delta + (delta > cyclicPos ? cyclicSize : 0)];
            if (buffer[readPos + lenBest - delta] == buffer[readPos + lenBest]
                    && buffer[readPos - delta] == buffer[readPos]) {
                int len = 0;
                while (++len < matchLenLimit)
                    if (buffer[readPos + len - delta] != buffer[readPos + len])
                        break;
                if (len > lenBest) {
                    lenBest = len;
                    matches.first[matches.count] = len;
                    matches.second[matches.count] = delta - 1;
                    ++matches.count;
                    if (len >= niceLenLimit)
                        return matches;
                }
            }
        }
    }

    @Override
    public void findMatches(int count) {
        while (count-- > 0) {
            if (movePos() != 0) {
                hash.calcHashes(buffer, readPos);
                chain[cyclicPos] = hash.getHash4Pos();
                hash.updateTables(lzPos);
            }
        }
    }
}
