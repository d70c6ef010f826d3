package RenvaLin;

/**
 * Base of the block compressors (deflate, PPMd): input is given with setInput, compressed output
 * is taken with read; finish() asks for the end of the stream to be written.
 */
abstract class CompressorBase {
    /** The bits of the compressed output. */
    protected BitWriter writer;

    /** The state of a compressor that keeps one (PPMd: 0 start, 3 coding, 1 finishing, 2 done). */
    protected int state;

    /** The number of compressed bytes handed out. */
    protected long byteCount;

    /** Compressed bytes waiting to be handed out before those of the writer. */
    protected byte[] outBuffer = new byte[0];
    protected int outStart;
    protected int outEnd;

    /** 0 compress, 1 finish requested, 2 finished, 3 flush requested. */
    protected int flushMode;

    /** The number of input bytes given. */
    protected long totalIn;

    /** The history window of an LZ compressor and its positions. */
    protected byte[] window;
    protected int strStart;
    protected int windowEnd;

    /** The input not yet taken into the compressor. */
    protected byte[] input;
    protected int inputPos;
    protected int inputEnd;

    /** Gives the next input bytes; the previous input must have been taken (needsInput()). */
    public void setInput(byte[] data, int offset, int length) {
        input = data;
        inputPos = offset;
        inputEnd = offset + length;
        totalIn += length;
    }

    /** True when all the input given has been taken. */
    public boolean needsInput() {
        return inputPos >= inputEnd;
    }

    /** Asks for the end of the stream to be written once the input has been compressed. */
    public void finish() {
        flushMode = 1;
    }

    /** Asks for all the input given so far to be compressed into whole blocks of output. */
    public void flush() {
        if (flushMode == 0)
            flushMode = 3;
    }

    /** True when the whole stream, with its end, has been read out. */
    public boolean isFinished() {
        return (flushMode == 2 || state == 2) && outStart >= outEnd && (writer == null || writer.isEmpty());
    }

    public long getTotalIn() {
        return totalIn;
    }

    public long getTotalOut() {
        return byteCount;
    }

    /**
     * Compresses and moves up to size compressed bytes to output.
     *
     * @return the number of bytes moved, 0 when more input (or finish()) is needed
     */
    public abstract int read(byte[] output, int offset, int size) throws CompressionException;

    /** Makes the compressor ready for a new stream. */
    public void reset() {
        resetStatus();
        totalIn = 0;
        state = 0;
        strStart = 0;
        windowEnd = 0;
        input = null;
        if (writer != null)
            writer.reset();
    }

    /** Forgets pending input, output and the finish request. */
    protected void resetStatus() {
        flushMode = 0;
        byteCount = 0;
        inputPos = 0;
        inputEnd = 0;
        outStart = 0;
        outEnd = 0;
    }

    /** Moves up to size bytes of pending compressed output to output. */
    protected int copyOutput(byte[] output, int offset, int size) {
        int n = Math.min(size, outEnd - outStart);
        if (n > 0) {
            System.arraycopy(outBuffer, outStart, output, offset, n);
            outStart += n;
        }
        if (writer != null && n < size)
            n += writer.read(output, offset + n, size - n);
        byteCount += n;
        return n;
    }
}
