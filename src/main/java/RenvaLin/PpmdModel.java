package RenvaLin;

/**
 * The PPMd variant I (revision 1) model and its range encoder, as used by the PPMd method (98) of
 * zip files: contexts, symbol statistics and SEE escape estimation kept in a CharBuffer heap that
 * the RecordAllocator manages. Contexts are 12-byte units (NumStats, Flags, SummFreq, Stats,
 * Suffix); states are 6 bytes (Symbol, Freq, Successor). encode() codes the bytes a ByteModel gives
 * and, at the end, the end marker.
 */
class PpmdModel {
    static final int MAX_ORDER = 16;
    static final int MAX_FREQ = 124;
    static final int UNIT_SIZE = 12;
    static final int INT_BITS = 7;
    static final int PERIOD_BITS = 7;
    static final int BIN_SCALE = 1 << (INT_BITS + PERIOD_BITS);
    static final int FLAG_RESCALED = 1 << 2;
    static final int FLAG_PREV_HIGH = 1 << 4;
    static final long TOP = 1L << 24;
    static final long BOT = 1L << 15;
    static final long MASK32 = 0xFFFFFFFFL;

    private static final int[] EXP_ESCAPE = { 25, 14, 9, 7, 5, 5, 4, 4, 4, 3, 3, 3, 2, 2, 2, 2 };
    private static final int[] INIT_BIN_ESC = { 0x3CDD, 0x1F3F, 0x59BF, 0x48F3, 0x64A1, 0x5ABC, 0x6632, 0x6051 };

    /** The text area pointer: the bytes of the text start here and grow upwards. */
    public MemoryPointer lowerBound;

    private RecordAllocator allocator;
    private CharBuffer mem;
    private int maxOrder;
    private int memorySize;
    private int restoreMethod;

    private int minContext;
    private int maxContext;
    private int foundState;
    private int orderFall;
    private int initEsc;
    private int prevSuccess;
    private int runLength;
    private int initRL;

    private final int[] ns2Indx = new int[260];
    private final int[] ns2BSIndx = new int[256];
    private final int[][] binSumm = new int[25][64];
    private final See[][] see = new See[24][32];
    private final See dummySee = new See();

    private final int[] maskStamp = new int[256];
    private int maskGeneration;

    private long low;
    private long range;
    private BitWriter out;

    /** An escape estimator (SEE context). */
    static final class See {
        int summ;
        int shift;
        int count;
    }

    /** A model without memory, used only to make ByteModels. */
    public PpmdModel() {
    }

    /**
     * @param order the model order, 2 to 16
     * @param memorySize the model memory in MB
     */
    public PpmdModel(int order, int memorySize) {
        if (order < 2 || order > MAX_ORDER)
            throw new IllegalArgumentException("The PPMd order must be 2 to 16.");
        if (memorySize < 1 || memorySize > 256)
            throw new IllegalArgumentException("The PPMd memory size must be 1 to 256 MB.");
        this.maxOrder = order;
        this.memorySize = memorySize;
        for (int i = 0; i < 5; i++)
            ns2Indx[i] = i;
        for (int i = 5, m = 5, k = 1; i < 260; i++) {
            ns2Indx[i] = m;
            if (--k == 0)
                k = (++m) - 4;
        }
        ns2BSIndx[0] = 0;
        ns2BSIndx[1] = 2;
        for (int i = 2; i < 11; i++)
            ns2BSIndx[i] = 4;
        for (int i = 11; i < 256; i++)
            ns2BSIndx[i] = 6;
        for (int i = 0; i < 24; i++)
            for (int k = 0; k < 32; k++)
                see[i][k] = new See();
    }

    /**
     * Allocates the model memory and starts the model.
     *
     * @param restoreMethod what to do when the memory is full: 0 restart the model, 1 cut it off
     * @return false when the memory could not be had
     */
    public boolean allocate(int restoreMethod) {
        allocator = new RecordAllocator(this);
        for (int i = 0, k = 0; i < RecordAllocator.bucketCount; i++) {
            int step = i >= 12 ? 4 : (i >> 2) + 1;
            do {
                allocator.sizeToBucket[k++] = (short) i;
            } while (--step != 0);
            allocator.bucketLengths[i] = (short) k;
        }
        try {
            if (!allocator.setCapacity(memorySize))
                return false;
        } catch (OutOfMemoryError e) {
            return false;
        }
        mem = allocator.memory;
        this.restoreMethod = restoreMethod;
        restartModel();
        low = 0;
        range = MASK32;
        return true;
    }

    /**
     * Codes the bytes that input gives to out; when input says the data has ended, codes the end
     * marker and flushes the range coder.
     *
     * @return 1 when the end was written, 0 when more input may follow
     */
    public int encode(ByteModel input, BitWriter out) {
        this.out = out;
        int c;
        while ((c = input.next()) >= 0)
            encodeSymbol(c);
        if (!input.isLast())
            return 0;
        encodeSymbol(-1);
        for (int i = 0; i < 4; i++) {
            out.writeBits((int) (low >>> 24) & 0xFF, 8);
            low = (low << 8) & MASK32;
        }
        return 1;
    }

    /** The bytes to code: the input of a compressor, or nothing but the end. */
    class ByteModel {
        private final CompressorBase source;

        /** The input of source; the end comes when source has been asked to finish. */
        ByteModel(CompressorBase source) {
            this.source = source;
        }

        /** No bytes: only the end. */
        ByteModel() {
            this(null);
        }

        int next() {
            if (source == null || source.inputPos >= source.inputEnd)
                return -1;
            return source.input[source.inputPos++] & 0xFF;
        }

        boolean isLast() {
            return source == null || source.flushMode == 1;
        }
    }

    // Decoding

    private java.io.InputStream in;
    private long code;

    /** Starts decoding data that a PPMd encoder with the same order and memory wrote (after its header). */
    public void startDecoding(java.io.InputStream in) throws java.io.IOException {
        this.in = in;
        code = 0;
        range = MASK32;
        low = 0;
        for (int i = 0; i < 4; i++)
            code = ((code << 8) | readByte()) & MASK32;
    }

    private int readByte() throws java.io.IOException {
        int b = in.read();
        return b < 0 ? 0 : b;
    }

    private long rcThreshold(long total) {
        range = range / total;
        return code / range;
    }

    private void rcDecode(long start, long size) {
        start = (start * range) & MASK32;
        low = (low + start) & MASK32;
        code = (code - start) & MASK32;
        range = (range * size) & MASK32;
    }

    private void rcDecodeNormalize() throws java.io.IOException {
        while (true) {
            if (((low ^ ((low + range) & MASK32)) & MASK32) >= TOP) {
                if (range >= BOT)
                    break;
                range = (-low) & (BOT - 1);
            }
            code = ((code << 8) | readByte()) & MASK32;
            range = (range << 8) & MASK32;
            low = (low << 8) & MASK32;
        }
    }

    /** True when the range decoder ended exactly where the encoder did. */
    public boolean isFinishedOK() {
        return code == 0;
    }

    /**
     * Decodes the next symbol and updates the model.
     *
     * @return the byte, -1 for the end marker, -2 for corrupt data
     */
    public int decodeSymbol() throws java.io.IOException {
        int mc = minContext;
        if (numStats(mc) != 0) {
            int s = stats(mc);
            long summFreq = summFreq(mc);
            if (summFreq > range)
                summFreq = range;
            long count = rcThreshold(summFreq);
            long hiCnt = count;
            if ((count -= freq(s)) < 0) {
                rcDecode(0, freq(s));
                rcDecodeNormalize();
                foundState = s;
                int sym = symbol(s);
                update1First();
                return sym;
            }
            prevSuccess = 0;
            int i = numStats(mc);
            do {
                s += 6;
                if ((count -= freq(s)) < 0) {
                    rcDecode((hiCnt - count) - freq(s), freq(s));
                    rcDecodeNormalize();
                    foundState = s;
                    int sym = symbol(s);
                    update1();
                    return sym;
                }
            } while (--i != 0);
            if (hiCnt >= summFreq)
                return -2;
            hiCnt -= count;
            rcDecode(hiCnt, summFreq - hiCnt);
            newMask();
            maskContext(mc);
        } else {
            int s = mc + 2;
            int[] row = binSumm[ns2Indx[freq(s) - 1]];
            int index = prevSuccess + ((runLength >> 26) & 0x20) + ns2BSIndx[numStats(suffix(mc))] + flags(mc);
            int pr = row[index];
            long size0 = (range >>> 14) * pr;
            pr = pr - ((pr + (1 << (PERIOD_BITS - 2))) >> PERIOD_BITS);
            if (code < size0) {
                row[index] = pr + (1 << INT_BITS);
                range = size0;
                rcDecodeNormalize();
                int freq = freq(s);
                int c = successor(s);
                int sym = symbol(s);
                foundState = s;
                prevSuccess = 1;
                runLength++;
                setFreq(s, freq + (freq < 196 ? 1 : 0));
                if (orderFall == 0 && c >= unitsStart())
                    maxContext = minContext = c;
                else
                    updateModel();
                return sym;
            }
            row[index] = pr;
            initEsc = EXP_ESCAPE[pr >>> 10];
            low = (low + size0) & MASK32;
            code = (code - size0) & MASK32;
            range = ((range & ~((long) BIN_SCALE - 1)) - size0) & MASK32;
            newMask();
            maskStamp[symbol(s)] = maskGeneration;
            prevSuccess = 0;
        }

        long[] escFreq = new long[1];
        for (;;) {
            rcDecodeNormalize();
            mc = minContext;
            int numMasked = numStats(mc);
            do {
                orderFall++;
                if (suffix(mc) == 0)
                    return -1;
                mc = suffix(mc);
            } while (numStats(mc) == numMasked);
            long hiCnt = 0;
            int s = stats(mc);
            for (int i = numStats(mc); i >= 0; i--, s += 6)
                if (maskStamp[symbol(s)] != maskGeneration)
                    hiCnt += freq(s);
            minContext = mc;
            See e = makeEscFreq(numMasked, escFreq);
            long freqSum = escFreq[0] + hiCnt;
            long freqSum2 = freqSum > range ? range : freqSum;
            long count = rcThreshold(freqSum2);
            if (count < hiCnt) {
                s = stats(mc);
                hiCnt = count;
                for (;;) {
                    if (maskStamp[symbol(s)] != maskGeneration)
                        count -= freq(s);
                    s += 6;
                    if (count < 0)
                        break;
                }
                s -= 6;
                rcDecode((hiCnt - count) - freq(s), freq(s));
                rcDecodeNormalize();
                updateSee(e);
                foundState = s;
                int sym = symbol(s);
                update2();
                return sym;
            }
            if (count >= freqSum2)
                return -2;
            rcDecode(hiCnt, freqSum2 - hiCnt);
            e.summ = (int) ((e.summ + freqSum) & 0xFFFF);
            maskContext(mc);
        }
    }

    // Memory access

    private int numStats(int c) {
        return mem.readChar(c) & 0xFF;
    }

    private void setNumStats(int c, int v) {
        mem.writeChar(c, (char) (v & 0xFF));
    }

    private int flags(int c) {
        return mem.readChar(c + 1) & 0xFF;
    }

    private void setFlags(int c, int v) {
        mem.writeChar(c + 1, (char) (v & 0xFF));
    }

    private int summFreq(int c) {
        return mem.readShort(c + 2);
    }

    private void setSummFreq(int c, int v) {
        mem.writeShort(c + 2, v & 0xFFFF);
    }

    private int stats(int c) {
        return (int) mem.readInt(c + 4);
    }

    private void setStats(int c, int v) {
        mem.writeInt(c + 4, v & MASK32);
    }

    private int suffix(int c) {
        return (int) mem.readInt(c + 8);
    }

    private void setSuffix(int c, int v) {
        mem.writeInt(c + 8, v & MASK32);
    }

    private int symbol(int s) {
        return mem.readChar(s) & 0xFF;
    }

    private void setSymbol(int s, int v) {
        mem.writeChar(s, (char) (v & 0xFF));
    }

    private int freq(int s) {
        return mem.readChar(s + 1) & 0xFF;
    }

    private void setFreq(int s, int v) {
        mem.writeChar(s + 1, (char) (v & 0xFF));
    }

    private int successor(int s) {
        return (int) mem.readInt(s + 2);
    }

    private void setSuccessor(int s, int v) {
        mem.writeInt(s + 2, v & MASK32);
    }

    private void copyState(int dest, int src) {
        for (int i = 0; i < 6; i++)
            mem.writeChar(dest + i, mem.readChar(src + i));
    }

    private void swapStates(int a, int b) {
        for (int i = 0; i < 6; i++) {
            char t = mem.readChar(a + i);
            mem.writeChar(a + i, mem.readChar(b + i));
            mem.writeChar(b + i, t);
        }
    }

    private int unitsStart() {
        return allocator.reservedRegion.offset;
    }

    private MemoryPointer pointer(int address) {
        return new MemoryPointer(mem, address);
    }

    private int u2i(int nu) {
        return allocator.sizeToBucket[nu - 1];
    }

    private static int hiBitsFlag3(int sym) {
        return ((sym + 0xC0) >> (8 - 3)) & (1 << 3);
    }

    private static int hiBitsFlag4(int sym) {
        return ((sym + 0xC0) >> (8 - 4)) & (1 << 4);
    }

    // Model

    private void restartModel() {
        allocator.initialize();
        orderFall = maxOrder;
        runLength = initRL = -(maxOrder < 12 ? maxOrder : 12) - 1;
        prevSuccess = 0;

        allocator.endCursor.moveBy(-UNIT_SIZE);
        int mc = allocator.endCursor.offset;
        int s = allocator.cursor.offset;
        allocator.cursor.moveBy(UNIT_SIZE * (256 / 2));
        maxContext = minContext = mc;
        foundState = s;
        setFlags(mc, 0);
        setNumStats(mc, 256 - 1);
        setSummFreq(mc, 256 + 1);
        setStats(mc, s);
        setSuffix(mc, 0);
        for (int i = 0; i < 256; i++, s += 6) {
            setSymbol(s, i);
            setFreq(s, 1);
            setSuccessor(s, 0);
        }

        for (int i = 0, m = 0; m < 25; m++) {
            while (ns2Indx[i] == m)
                i++;
            for (int k = 0; k < 8; k++) {
                int val = BIN_SCALE - INIT_BIN_ESC[k] / (i + 1);
                for (int r = 0; r < 64; r += 8)
                    binSumm[m][k + r] = val;
            }
        }
        for (int i = 0, m = 0; m < 24; m++) {
            while (ns2Indx[i + 3] == m + 3)
                i++;
            int summ = (2 * i + 5) << (PERIOD_BITS - 4);
            for (int k = 0; k < 32; k++) {
                See e = see[m][k];
                e.summ = summ;
                e.shift = PERIOD_BITS - 4;
                e.count = 7;
            }
        }
        dummySee.summ = 0;
        dummySee.shift = PERIOD_BITS;
        dummySee.count = 64;
    }

    /** Gives the statistics of ctx the sizes they have after symbols were removed. */
    private void refresh(int ctx, int oldNU, int scale) {
        int i = numStats(ctx);
        int s = allocator.mergeBlocks(pointer(stats(ctx)), oldNU, (i + 2) >> 1).offset;
        setStats(ctx, s);
        scale |= summFreq(ctx) >= (1 << 15) ? 1 : 0;
        int flags = symbol(s) + 0xC0;
        int freq = freq(s);
        int escFreq = summFreq(ctx) - freq;
        freq = (freq + scale) >> scale;
        int sumFreq = freq;
        setFreq(s, freq);
        do {
            s += 6;
            freq = freq(s);
            escFreq -= freq;
            freq = (freq + scale) >> scale;
            sumFreq += freq;
            setFreq(s, freq);
            flags |= symbol(s) + 0xC0;
        } while (--i != 0);
        setSummFreq(ctx, sumFreq + ((escFreq + scale) >> scale));
        setFlags(ctx, (flags(ctx) & (FLAG_PREV_HIGH + FLAG_RESCALED * scale)) + ((flags >> 5) & 8));
    }

    /** Removes the contexts above the maximum order and the raw successors (memory full, cut-off method). */
    private int cutOff(int ctx, int order) {
        int ns = numStats(ctx);
        if (ns == 0) {
            int s = ctx + 2;
            int successor = successor(s);
            if (successor >= unitsStart()) {
                if (order < maxOrder)
                    successor = cutOff(successor, order + 1);
                else
                    successor = 0;
                setSuccessor(s, successor);
                if (successor != 0 || order <= 9)
                    return ctx;
            }
            allocator.releaseBlock(pointer(ctx));
            return 0;
        }
        int nu = (ns + 2) >> 1;
        int stats = allocator.shrinkBlock(pointer(stats(ctx)), nu).offset;
        setStats(ctx, stats);
        int s = stats + ns * 6;
        do {
            int successor = successor(s);
            if (successor < unitsStart()) {
                int s2 = stats + (ns--) * 6;
                if (order != 0) {
                    if (s != s2)
                        copyState(s, s2);
                } else {
                    swapStates(s, s2);
                    setSuccessor(s2, 0);
                }
            } else {
                setSuccessor(s, order < maxOrder ? cutOff(successor, order + 1) : 0);
            }
            s -= 6;
        } while (s >= stats);
        if (ns != numStats(ctx) && order != 0) {
            if (ns < 0) {
                allocator.freeBlock(pointer(stats), nu);
                allocator.releaseBlock(pointer(ctx));
                return 0;
            }
            setNumStats(ctx, ns);
            if (ns == 0) {
                int sym = symbol(stats);
                setFlags(ctx, (flags(ctx) & FLAG_PREV_HIGH) + hiBitsFlag3(sym));
                setSymbol(ctx + 2, sym);
                setFreq(ctx + 2, (freq(stats) + 11) >> 3);
                setSuccessor(ctx + 2, successor(stats));
                allocator.freeBlock(pointer(stats), nu);
            } else {
                refresh(ctx, nu, summFreq(ctx) > 16 * ns ? 1 : 0);
            }
        }
        return ctx;
    }

    /** Undoes the unfinished update of the contexts above ctxError and frees memory. */
    private void restoreModel(int ctxError) {
        lowerBound.offset = allocator.headerRegion.offset;
        int c;
        for (c = maxContext; c != ctxError; c = suffix(c)) {
            setNumStats(c, numStats(c) - 1);
            if (numStats(c) == 0) {
                int s = stats(c);
                setFlags(c, (flags(c) & FLAG_PREV_HIGH) + hiBitsFlag3(symbol(s)));
                int sym = symbol(s);
                int freq = (freq(s) + 11) >> 3;
                int successor = successor(s);
                setSymbol(c + 2, sym);
                setFreq(c + 2, freq);
                setSuccessor(c + 2, successor);
                allocator.releaseBlock(pointer(s));
            } else {
                refresh(c, (numStats(c) + 3) >> 1, 0);
            }
        }
        for (; c != minContext; c = suffix(c)) {
            if (numStats(c) == 0) {
                setFreq(c + 2, (freq(c + 2) + 1) >> 1);
            } else {
                setSummFreq(c, summFreq(c) + 4);
                if (summFreq(c) > 128 + 4 * numStats(c))
                    refresh(c, (numStats(c) + 2) >> 1, 1);
            }
        }
        if (restoreMethod == 0 || allocator.freeSpace() < ((long) memorySize << 20) >> 1) {
            restartModel();
        } else {
            while (suffix(maxContext) != 0)
                maxContext = suffix(maxContext);
            do {
                cutOff(maxContext, 0);
                allocator.compactRegions();
            } while (allocator.freeSpace() > 3 * (((long) memorySize << 20) >> 2));
            allocator.scanState = 0;
            orderFall = maxOrder;
        }
        minContext = maxContext;
    }

    private int createSuccessors(boolean skip, int s1, int c) {
        int upBranch = successor(foundState);
        int numPs = 0;
        int[] ps = new int[MAX_ORDER + 1];
        if (!skip)
            ps[numPs++] = foundState;
        while (suffix(c) != 0) {
            int s;
            c = suffix(c);
            if (s1 != 0) {
                s = s1;
                s1 = 0;
            } else if (numStats(c) != 0) {
                int sym = symbol(foundState);
                for (s = stats(c); symbol(s) != sym; s += 6)
                    ;
                if (freq(s) < MAX_FREQ - 9) {
                    setFreq(s, freq(s) + 1);
                    setSummFreq(c, summFreq(c) + 1);
                }
            } else {
                s = c + 2;
                setFreq(s, freq(s) + ((numStats(suffix(c)) == 0 && freq(s) < 24) ? 1 : 0));
            }
            int successor = successor(s);
            if (successor != upBranch) {
                c = successor;
                if (numPs == 0)
                    return c;
                break;
            }
            ps[numPs++] = s;
        }

        int newSym = mem.readChar(upBranch) & 0xFF;
        upBranch++;
        int flags = hiBitsFlag4(symbol(foundState)) + hiBitsFlag3(newSym);
        int newFreq;
        if (numStats(c) == 0) {
            newFreq = freq(c + 2);
        } else {
            int s;
            for (s = stats(c); symbol(s) != newSym; s += 6)
                ;
            long cf = freq(s) - 1;
            long s0 = summFreq(c) - numStats(c) - cf;
            newFreq = (int) (1 + ((2 * cf <= s0) ? (5 * cf > s0 ? 1 : 0) : ((cf + 2 * s0 - 3) / s0)));
        }
        do {
            MemoryPointer p = allocator.allocateFromEnd();
            if (p == null)
                return 0;
            int c1 = p.offset;
            setFlags(c1, flags);
            setNumStats(c1, 0);
            setSymbol(c1 + 2, newSym);
            setFreq(c1 + 2, newFreq);
            setSuccessor(c1 + 2, upBranch);
            setSuffix(c1, c);
            setSuccessor(ps[--numPs], c1);
            c = c1;
        } while (numPs != 0);
        return c;
    }

    private int reduceOrder(int s1, int c) {
        int s = 0;
        int c1 = c;
        int upBranch = lowerBound.offset;
        setSuccessor(foundState, upBranch);
        orderFall++;
        for (;;) {
            if (s1 != 0) {
                c = suffix(c);
                s = s1;
                s1 = 0;
            } else {
                if (suffix(c) == 0)
                    return c;
                c = suffix(c);
                if (numStats(c) != 0) {
                    s = stats(c);
                    int sym = symbol(foundState);
                    while (symbol(s) != sym)
                        s += 6;
                    if (freq(s) < MAX_FREQ - 9) {
                        setFreq(s, freq(s) + 2);
                        setSummFreq(c, summFreq(c) + 2);
                    }
                } else {
                    s = c + 2;
                    setFreq(s, freq(s) + (freq(s) < 32 ? 1 : 0));
                }
            }
            if (successor(s) != 0)
                break;
            setSuccessor(s, upBranch);
            orderFall++;
        }
        if (successor(s) <= upBranch) {
            int s2 = foundState;
            foundState = s;
            setSuccessor(s, createSuccessors(false, 0, c));
            foundState = s2;
        }
        int successor = successor(s);
        if (orderFall == 1 && c1 == maxContext) {
            setSuccessor(foundState, successor);
            lowerBound.offset--;
        }
        return successor;
    }

    private void updateModel() {
        int minSuccessor = successor(foundState);
        int fFreq = freq(foundState);
        int fSymbol = symbol(foundState);
        int s = 0;
        int c;
        if (fFreq < MAX_FREQ / 4 && suffix(minContext) != 0) {
            c = suffix(minContext);
            if (numStats(c) == 0) {
                s = c + 2;
                if (freq(s) < 32)
                    setFreq(s, freq(s) + 1);
            } else {
                s = stats(c);
                if (symbol(s) != fSymbol) {
                    do {
                        s += 6;
                    } while (symbol(s) != fSymbol);
                    if (freq(s) >= freq(s - 6)) {
                        swapStates(s, s - 6);
                        s -= 6;
                    }
                }
                if (freq(s) < MAX_FREQ - 9) {
                    setFreq(s, freq(s) + 2);
                    setSummFreq(c, summFreq(c) + 2);
                }
            }
        }

        c = maxContext;
        if (orderFall == 0 && minSuccessor != 0) {
            int cs = createSuccessors(true, s, minContext);
            if (cs == 0) {
                setSuccessor(foundState, 0);
                restoreModel(c);
                return;
            }
            setSuccessor(foundState, cs);
            minContext = maxContext = cs;
            return;
        }

        mem.writeChar(lowerBound.offset, (char) fSymbol);
        lowerBound.offset++;
        if (lowerBound.offset >= unitsStart()) {
            restoreModel(c);
            return;
        }
        int maxSuccessor = lowerBound.offset;

        if (minSuccessor == 0) {
            int cs = reduceOrder(s, minContext);
            if (cs == 0) {
                restoreModel(c);
                return;
            }
            minSuccessor = cs;
        } else if (minSuccessor < unitsStart()) {
            int cs = createSuccessors(false, s, minContext);
            if (cs == 0) {
                restoreModel(c);
                return;
            }
            minSuccessor = cs;
        }

        if (--orderFall == 0) {
            maxSuccessor = minSuccessor;
            if (maxContext != minContext)
                lowerBound.offset--;
        }

        int flag = hiBitsFlag3(fSymbol);
        int ns = numStats(minContext);
        long s0 = summFreq(minContext) - ns - fFreq;

        for (; c != minContext; c = suffix(c)) {
            int ns1 = numStats(c);
            long sum;
            if (ns1 != 0) {
                if ((ns1 & 1) != 0) {
                    int oldNU = (ns1 + 1) >> 1;
                    if (u2i(oldNU) != u2i(oldNU + 1)) {
                        MemoryPointer ptr = allocator.relocateToNext(pointer(stats(c)), oldNU);
                        if (ptr == null) {
                            restoreModel(c);
                            return;
                        }
                        setStats(c, ptr.offset);
                    }
                }
                sum = summFreq(c);
                sum += (3 * ns1 + 1 < ns) ? 1 : 0;
            } else {
                MemoryPointer p = allocator.allocateFromCursor(1);
                if (p == null) {
                    restoreModel(c);
                    return;
                }
                int st = p.offset;
                int freq = freq(c + 2);
                setSymbol(st, symbol(c + 2));
                setSuccessor(st, successor(c + 2));
                setStats(c, st);
                if (freq < MAX_FREQ / 4 - 1)
                    freq <<= 1;
                else
                    freq = MAX_FREQ - 4;
                setFreq(st, freq);
                sum = freq + initEsc + (ns > 2 ? 1 : 0);
            }

            int st = stats(c) + (ns1 + 1) * 6;
            long cf = 2 * (sum + 6) * fFreq;
            long sf = s0 + sum;
            setSymbol(st, fSymbol);
            setNumStats(c, ns1 + 1);
            setSuccessor(st, maxSuccessor);
            setFlags(c, flags(c) | flag);
            if (cf < 6 * sf) {
                cf = 1 + (cf > sf ? 1 : 0) + (cf >= 4 * sf ? 1 : 0);
                sum += 4;
            } else {
                cf = 4 + (cf > 9 * sf ? 1 : 0) + (cf > 12 * sf ? 1 : 0) + (cf > 15 * sf ? 1 : 0);
                sum += cf;
            }
            setSummFreq(c, (int) sum);
            setFreq(st, (int) cf);
        }
        maxContext = minContext = minSuccessor;
    }

    private void rescale() {
        int mc = minContext;
        int stats = stats(mc);
        int s = foundState;
        byte[] tmp = new byte[6];
        if (s != stats) {
            readState(s, tmp);
            do {
                copyState(s, s - 6);
                s -= 6;
            } while (s != stats);
            writeState(s, tmp);
        }
        int sumFreq = freq(s);
        int escFreq = summFreq(mc) - sumFreq;
        int adder = orderFall != 0 ? 1 : 0;
        sumFreq = (sumFreq + 4 + adder) >> 1;
        int i = numStats(mc);
        setFreq(s, sumFreq);
        do {
            s += 6;
            int freq = freq(s);
            escFreq -= freq;
            freq = (freq + adder) >> 1;
            sumFreq += freq;
            setFreq(s, freq);
            if (freq > freq(s - 6)) {
                readState(s, tmp);
                int s1 = s;
                do {
                    copyState(s1, s1 - 6);
                    s1 -= 6;
                } while (s1 != stats && freq > freq(s1 - 6));
                writeState(s1, tmp);
            }
        } while (--i != 0);

        if (freq(s) == 0) {
            i = 0;
            do {
                i++;
                s -= 6;
            } while (freq(s) == 0);
            escFreq += i;
            int numStats = numStats(mc);
            int numStatsNew = numStats - i;
            setNumStats(mc, numStatsNew);
            int n0 = (numStats + 2) >> 1;
            if (numStatsNew == 0) {
                int freq = (2 * freq(stats) + escFreq - 1) / escFreq;
                if (freq > MAX_FREQ / 3)
                    freq = MAX_FREQ / 3;
                setFlags(mc, (flags(mc) & FLAG_PREV_HIGH) + hiBitsFlag3(symbol(stats)));
                s = mc + 2;
                copyState(s, stats);
                setFreq(s, freq);
                foundState = s;
                allocator.freeBlock(pointer(stats), n0);
                return;
            }
            int n1 = (numStatsNew + 2) >> 1;
            if (n0 != n1)
                setStats(mc, allocator.mergeBlocks(pointer(stats), n0, n1).offset);
        }
        setSummFreq(mc, sumFreq + escFreq - (escFreq >> 1));
        setFlags(mc, flags(mc) | FLAG_RESCALED);
        foundState = stats(mc);
    }

    private void readState(int s, byte[] state) {
        for (int i = 0; i < 6; i++)
            state[i] = (byte) mem.readChar(s + i);
    }

    private void writeState(int s, byte[] state) {
        for (int i = 0; i < 6; i++)
            mem.writeChar(s + i, (char) (state[i] & 0xFF));
    }

    private void nextContext() {
        int c = successor(foundState);
        if (orderFall == 0 && c >= unitsStart())
            maxContext = minContext = c;
        else
            updateModel();
    }

    private void update1() {
        int s = foundState;
        int freq = freq(s) + 4;
        setSummFreq(minContext, summFreq(minContext) + 4);
        setFreq(s, freq);
        if (freq > freq(s - 6)) {
            swapStates(s, s - 6);
            foundState = s -= 6;
            if (freq > MAX_FREQ)
                rescale();
        }
        nextContext();
    }

    private void update1First() {
        int s = foundState;
        int mc = minContext;
        int freq = freq(s);
        int summFreq = summFreq(mc);
        prevSuccess = 2 * freq >= summFreq ? 1 : 0;
        runLength += prevSuccess;
        setSummFreq(mc, summFreq + 4);
        freq += 4;
        setFreq(s, freq);
        if (freq > MAX_FREQ)
            rescale();
        nextContext();
    }

    private void update2() {
        int s = foundState;
        int freq = freq(s) + 4;
        runLength = initRL;
        setSummFreq(minContext, summFreq(minContext) + 4);
        setFreq(s, freq);
        if (freq > MAX_FREQ)
            rescale();
        updateModel();
    }

    private See makeEscFreq(int numMasked, long[] escFreq) {
        int mc = minContext;
        int numStats = numStats(mc);
        if (numStats == 0xFF) {
            escFreq[0] = 1;
            return dummySee;
        }
        See e = see[ns2Indx[numStats + 2] - 3][(summFreq(mc) > 11 * (numStats + 1) ? 1 : 0)
                + 2 * (2 * numStats < numStats(suffix(mc)) + numMasked ? 1 : 0) + flags(mc)];
        int summ = e.summ & 0xFFFF;
        int r = summ >>> e.shift;
        e.summ = (summ - r) & 0xFFFF;
        escFreq[0] = r + (r == 0 ? 1 : 0);
        return e;
    }

    private static void updateSee(See e) {
        if (e.shift < PERIOD_BITS && --e.count == 0) {
            e.summ = (e.summ << 1) & 0xFFFF;
            e.count = (3 << e.shift++) & 0xFF;
        }
    }

    // Range encoder

    private void rcEncode(long start, long size, long total) {
        range = range / total;
        low = (low + start * range) & MASK32;
        range = (range * size) & MASK32;
    }

    private void rcNormalize() {
        while (true) {
            if (((low ^ ((low + range) & MASK32)) & MASK32) >= TOP) {
                if (range >= BOT)
                    break;
                range = (-low) & (BOT - 1);
            }
            out.writeBits((int) (low >>> 24) & 0xFF, 8);
            range = (range << 8) & MASK32;
            low = (low << 8) & MASK32;
        }
    }

    private void newMask() {
        if (++maskGeneration == 0) {
            java.util.Arrays.fill(maskStamp, 0);
            maskGeneration = 1;
        }
    }

    private void maskContext(int c) {
        int s = stats(c);
        for (int i = numStats(c); i >= 0; i--, s += 6)
            maskStamp[symbol(s)] = maskGeneration;
    }

    /** Codes symbol (0-255, or -1 for the end marker) and updates the model. */
    private void encodeSymbol(int symbol) {
        int mc = minContext;
        if (numStats(mc) != 0) {
            int s = stats(mc);
            long summFreq = summFreq(mc);
            if (summFreq > range)
                summFreq = range;
            if (symbol(s) == symbol) {
                rcEncode(0, freq(s), summFreq);
                rcNormalize();
                foundState = s;
                update1First();
                return;
            }
            prevSuccess = 0;
            long sum = freq(s);
            int i = numStats(mc);
            do {
                s += 6;
                if (symbol(s) == symbol) {
                    rcEncode(sum, freq(s), summFreq);
                    rcNormalize();
                    foundState = s;
                    update1();
                    return;
                }
                sum += freq(s);
            } while (--i != 0);
            rcEncode(sum, summFreq - sum, summFreq);
            newMask();
            maskContext(mc);
        } else {
            int s = mc + 2;
            int[] row = binSumm[ns2Indx[freq(s) - 1]];
            int index = prevSuccess + ((runLength >> 26) & 0x20) + ns2BSIndx[numStats(suffix(mc))] + flags(mc);
            int pr = row[index];
            long bound = (range >>> 14) * pr;
            pr = pr - ((pr + (1 << (PERIOD_BITS - 2))) >> PERIOD_BITS);
            if (symbol(s) == symbol) {
                row[index] = pr + (1 << INT_BITS);
                range = bound;
                rcNormalize();
                int freq = freq(s);
                int c = successor(s);
                foundState = s;
                prevSuccess = 1;
                runLength++;
                setFreq(s, freq + (freq < 196 ? 1 : 0));
                if (orderFall == 0 && c >= unitsStart())
                    maxContext = minContext = c;
                else
                    updateModel();
                return;
            }
            row[index] = pr;
            initEsc = EXP_ESCAPE[pr >>> 10];
            low = (low + bound) & MASK32;
            range = ((range & ~((long) BIN_SCALE - 1)) - bound) & MASK32;
            newMask();
            maskStamp[symbol(s)] = maskGeneration;
            prevSuccess = 0;
        }

        long[] escFreq = new long[1];
        for (;;) {
            rcNormalize();
            mc = minContext;
            int numMasked = numStats(mc);
            do {
                orderFall++;
                if (suffix(mc) == 0)
                    return; // the end marker: an escape from the order-0 context
                mc = suffix(mc);
            } while (numStats(mc) == numMasked);
            minContext = mc;
            See e = makeEscFreq(numMasked, escFreq);
            int s = stats(mc);
            long sum = 0;
            int i = numStats(mc) + 1;
            do {
                int cur = symbol(s);
                if (cur == symbol) {
                    long lowCount = sum;
                    long freq = freq(s);
                    updateSee(e);
                    foundState = s;
                    long total = sum + escFreq[0];
                    for (int t = s, k = i; k > 0; k--, t += 6)
                        if (maskStamp[symbol(t)] != maskGeneration)
                            total += freq(t);
                    if (total > range)
                        total = range;
                    rcEncode(lowCount, freq, total);
                    rcNormalize();
                    update2();
                    return;
                }
                if (maskStamp[cur] != maskGeneration)
                    sum += freq(s);
                s += 6;
            } while (--i != 0);
            long total = sum + escFreq[0];
            e.summ = (int) ((e.summ + total) & 0xFFFF);
            if (total > range)
                total = range;
            rcEncode(sum, total - sum, total);
            maskContext(mc);
        }
    }
}
