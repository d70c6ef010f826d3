package RenvaLin;

/**
 * Binary tree match finder: keeps the earlier positions with the same 4-byte hash in a binary
 * search tree ordered by the bytes that follow them.
 */
final class BinaryTreeFinder extends MatchFinder {
    private final MatchHash hash;
    private final int[] tree;
    private final IntPairs matches;
    private final int depthLimit;
    private final int cyclicSize;
    private int cyclicPos = -1;
    private int lzPos;

    BinaryTreeFinder(int dictSize, int extraSizeBefore, int extraSizeAfter, int niceLen, int matchLenMax, int historyAge) {
        super(dictSize, extraSizeBefore, extraSizeAfter, niceLen, matchLenMax);
        cyclicSize = dictSize + 1;
        lzPos = cyclicSize;
        hash = new MatchHash(dictSize);
        tree = new int[cyclicSize * 2];
        matches = new IntPairs(niceLen - 1);
        depthLimit = historyAge > 0 ? historyAge : 16 + niceLen / 2;
    }

    private int movePos() {
        int avail = advanceAndCheck(niceLen, 4);
        if (avail != 0) {
            if (++lzPos == Integer.MAX_VALUE) {
                int offset = Integer.MAX_VALUE - cyclicSize;
                hash.subtractOffset(offset);
                subtractOffset(tree, offset);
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
            if (lenBest >= niceLenLimit) {
                insert(niceLenLimit, currentMatch);
                return matches;
            }
        }
        if (lenBest < 3)
            lenBest = 3;

        int depth = depthLimit;
        int ptr0 = (cyclicPos << 1) + 1;
        int ptr1 = cyclicPos << 1;
        int len0 = 0;
        int len1 = 0;
        while (true) {
            int delta = lzPos - currentMatch;
            if (depth-- == 0 || delta >= cyclicSize) {
                tree[ptr0] = 0;
                tree[ptr1] = 0;
                return matches;
            }
            int pair = (cyclicPos - delta + (delta > cyclicPos ? cyclicSize : 0)) << 1;
            int len = Math.min(len0, len1);
            if (buffer[readPos + len - delta] == buffer[readPos + len]) {
                while (++len < matchLenLimit)
                    if (buffer[readPos + len - delta] != buffer[readPos + len])
                        break;
                if (len > lenBest) {
                    lenBest = len;
                    matches.first[matches.count] = len;
                    matches.second[matches.count] = delta - 1;
                    ++matches.count;
                    if (len >= niceLenLimit) {
                        tree[ptr1] = tree[pair];
                        tree[ptr0] = tree[pair + 1];
                        return matches;
                    }
                }
            }
            if ((buffer[readPos + len - delta] & 0xFF) < (buffer[readPos + len] & 0xFF)) {
                tree[ptr1] = currentMatch;
                ptr1 = pair + 1;
                currentMatch = tree[ptr1];
                len1 = len;
            } else {
                tree[ptr0] = currentMatch;
                ptr0 = pair;
                currentMatch = tree[ptr0];
                len0 = len;
            }
        }
    }

    /** Inserts the current position into the tree without collecting matches. */
    private void insert(int niceLenLimit, int currentMatch) {
        int depth = depthLimit;
        int ptr0 = (cyclicPos << 1) + 1;
        int ptr1 = cyclicPos << 1;
        int len0 = 0;
        int len1 = 0;
        while (true) {
            int delta = lzPos - currentMatch;
            if (depth-- == 0 || delta >= cyclicSize) {
                tree[ptr0] = 0;
                tree[ptr1] = 0;
                return;
            }
            int pair = (cyclicPos - delta + (delta > cyclicPos ? cyclicSize : 0)) << 1;
            int len = Math.min(len0, len1);
            if (buffer[readPos + len - delta] == buffer[readPos + len]) {
                do {
                    if (++len == niceLenLimit) {
                        tree[ptr1] = tree[pair];
                        tree[ptr0] = tree[pair + 1];
                        return;
                    }
                } while (buffer[readPos + len - delta] == buffer[readPos + len]);
            }
            if ((buffer[readPos + len - delta] & 0xFF) < (buffer[readPos + len] & 0xFF)) {
                tree[ptr1] = currentMatch;
                ptr1 = pair + 1;
                currentMatch = tree[ptr1];
                len1 = len;
            } else {
                tree[ptr0] = currentMatch;
                ptr0 = pair;
                currentMatch = tree[ptr0];
                len0 = len;
            }
        }
    }

    @Override
    public void findMatches(int count) {
        while (count-- > 0) {
            int niceLenLimit = niceLen;
            int avail = movePos();
            if (avail < niceLenLimit) {
                if (avail == 0)
                    continue;
                niceLenLimit = avail;
            }
            hash.calcHashes(buffer, readPos);
            int currentMatch = hash.getHash4Pos();
            hash.updateTables(lzPos);
            insert(niceLenLimit, currentMatch);
        }
    }
}
