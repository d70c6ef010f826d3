package RenvaLin;

import java.util.PriorityQueue;

/**
 * A DEFLATE Huffman code: symbol frequencies in, length-limited canonical codes out; writes
 * symbols and the run-length coded code lengths of a dynamic block header.
 */
class HuffmanTree {
    /** How often each symbol occurs in the block. */
    int[] frequencies;
    /** The code length of each symbol, 0 for unused symbols. */
    int[] codeLengths;
    /** The code of each symbol, bit-reversed for least-significant-bit-first output. */
    int[] codes;
    final int maxBits;
    private final int minCodes;
    private BitWriter output;

    /**
     * @param numSymbols the size of the alphabet
     * @param maxBits the longest code length allowed
     */
    HuffmanTree(int numSymbols, int maxBits) {
        this.frequencies = new int[numSymbols];
        this.codeLengths = new int[numSymbols];
        this.codes = new int[numSymbols];
        this.maxBits = maxBits;
        // the literal/length code always has its 257 literal and end codes, the others one code
        this.minCodes = numSymbols > 256 ? 257 : 1;
    }

    /** Computes the code lengths from the frequencies, limited to maxBits. */
    public void buildTree() {
        int n = frequencies.length;
        codeLengths = new int[n];
        int used = 0;
        for (int i = 0; i < n; i++)
            if (frequencies[i] > 0)
                used++;
        if (used == 0)
            return;
        int[] symbols = new int[Math.max(used, 2)];
        int k = 0;
        for (int i = 0; i < n; i++)
            if (frequencies[i] > 0)
                symbols[k++] = i;
        if (used == 1) {
            // a code needs two symbols: add an unused one with the same length
            symbols[1] = symbols[0] == 0 ? 1 : 0;
            codeLengths[symbols[0]] = 1;
            codeLengths[symbols[1]] = 1;
            return;
        }

        // Huffman code lengths
        int[] parent = new int[2 * used];
        long[] weight = new long[2 * used];
        PriorityQueue<long[]> queue = new PriorityQueue<long[]>(used, (a, b) -> a[0] != b[0] ? Long.compare(a[0], b[0]) : Long.compare(a[1], b[1]));
        for (int i = 0; i < used; i++) {
            weight[i] = frequencies[symbols[i]];
            queue.add(new long[] { weight[i], i });
        }
        int next = used;
        while (queue.size() > 1) {
            long[] a = queue.poll();
            long[] b = queue.poll();
            weight[next] = a[0] + b[0];
            parent[(int) a[1]] = next;
            parent[(int) b[1]] = next;
            queue.add(new long[] { weight[next], next });
            next++;
        }
        int root = next - 1;
        int[] depth = new int[2 * used];
        for (int i = root - 1; i >= 0; i--)
            depth[i] = depth[parent[i]] + 1;

        // count the codes of each length, folding the too long ones into maxBits
        int[] count = new int[maxBits + 1];
        for (int i = 0; i < used; i++)
            count[Math.min(depth[i], maxBits)]++;
        long total = 0;
        for (int i = 1; i <= maxBits; i++)
            total += (long) count[i] << (maxBits - i);
        while (total > (1L << maxBits)) {
            // lengthen a shorter code to make room
            count[maxBits]--;
            for (int i = maxBits - 1; i > 0; i--) {
                if (count[i] != 0) {
                    count[i]--;
                    count[i + 1] += 2;
                    break;
                }
            }
            total--;
        }

        // the least frequent symbols get the longest codes
        Integer[] order = new Integer[used];
        for (int i = 0; i < used; i++)
            order[i] = symbols[i];
        java.util.Arrays.sort(order, (a, b) -> frequencies[a] != frequencies[b] ? Integer.compare(frequencies[a], frequencies[b]) : Integer.compare(b, a));
        int pos = 0;
        for (int len = maxBits; len > 0; len--)
            for (int c = 0; c < count[len]; c++)
                codeLengths[order[pos++]] = len;
    }

    /** Assigns the canonical codes of the code lengths. */
    public void buildCodes() {
        int[] lengthCount = new int[maxBits + 1];
        for (int i = 0; i < codeLengths.length; i++)
            lengthCount[codeLengths[i]]++;
        lengthCount[0] = 0;
        int[] nextCode = new int[maxBits + 2];
        int code = 0;
        for (int bits = 1; bits <= maxBits; bits++) {
            code = (code + lengthCount[bits - 1]) << 1;
            nextCode[bits] = code;
        }
        codes = new int[codeLengths.length];
        for (int i = 0; i < codeLengths.length; i++) {
            int len = codeLengths[i];
            if (len != 0)
                codes[i] = Integer.reverse(nextCode[len]++) >>> (32 - len);
        }
    }

    /** The number of code lengths written in the block header. */
    public int getCodeCount() {
        int count = codeLengths.length;
        while (count > minCodes && codeLengths[count - 1] == 0)
            count--;
        return count;
    }

    /** Counts the code-length symbols that writeLengths will write. */
    public void countLengths(CodeLengthTree lengthTree) {
        runLengths(null, lengthTree);
    }

    /** Writes the code lengths with the code-length code. */
    public void writeLengths(BitWriter writer, CodeLengthTree lengthTree) {
        runLengths(writer, lengthTree);
    }

    private void runLengths(BitWriter writer, CodeLengthTree tree) {
        int count = getCodeCount();
        int i = 0;
        while (i < count) {
            int len = codeLengths[i];
            int run = 1;
            while (i + run < count && codeLengths[i + run] == len)
                run++;
            int rest = run;
            if (len == 0) {
                while (rest >= 11) {
                    int n = Math.min(rest, 138);
                    emit(writer, tree, 18, n - 11, 7);
                    rest -= n;
                }
                if (rest >= 3) {
                    emit(writer, tree, 17, rest - 3, 3);
                    rest = 0;
                }
            } else {
                emit(writer, tree, len, 0, 0);
                rest--;
                while (rest >= 3) {
                    int n = Math.min(rest, 6);
                    emit(writer, tree, 16, n - 3, 2);
                    rest -= n;
                }
            }
            while (rest-- > 0)
                emit(writer, tree, len, 0, 0);
            i += run;
        }
    }

    private static void emit(BitWriter writer, CodeLengthTree tree, int symbol, int extra, int extraBits) {
        if (writer == null) {
            tree.frequencies[symbol]++;
        } else {
            writer.writeBits(tree.codes[symbol], tree.codeLengths[symbol]);
            writer.writeBits(extra, extraBits);
        }
    }

    public void setOutput(BitWriter writer) {
        this.output = writer;
    }

    /** Writes the code of symbol to the output. */
    public void writeSymbol(int symbol) {
        output.writeBits(codes[symbol], codeLengths[symbol]);
    }
}
