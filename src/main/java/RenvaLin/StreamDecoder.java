package RenvaLin;

import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Decompresses raw DEFLATE data given in pieces with setInput; finishInput() tells that no more
 * input follows, so that a truncated stream is reported instead of waited on.
 */
class StreamDecoder {
    private final Inflater inflater;
    private byte[] input = new byte[0];
    private int inputEnd;
    private boolean inputFinished;

    /** A decoder of raw DEFLATE data. */
    public StreamDecoder() {
        this(true);
    }

    /** @param raw false for zlib-wrapped data (header and Adler-32) */
    public StreamDecoder(boolean raw) {
        inflater = new Inflater(raw);
    }

    public void setInput(byte[] data, int offset, int length) {
        input = data;
        inputEnd = offset + length;
        inflater.setInput(data, offset, length);
    }

    public void finishInput() {
        inputFinished = true;
    }

    /** Decodes up to len bytes into b; 0 when more input is needed or the stream has ended. */
    public int decode(byte[] b, int off, int len) throws CompressionException {
        if (len == 0 || inflater.finished())
            return 0;
        try {
            int n = inflater.inflate(b, off, len);
            if (n == 0 && inflater.needsDictionary())
                throw new CompressionException(103, "The compressed data needs a preset dictionary.");
            if (n == 0 && inflater.needsInput() && inputFinished && !inflater.finished())
                throw new CompressionException(104, "The compressed data is truncated.");
            return n;
        } catch (DataFormatException e) {
            throw new CompressionException(e, 104, "The compressed data is invalid: " + e.getMessage());
        }
    }

    public boolean isFinished() {
        return inflater.finished();
    }

    public boolean needsInput() {
        return inflater.needsInput() && !inflater.finished();
    }

    /** Takes up to length bytes of the input that follow the end of the compressed data. */
    public byte[] readTrailer(int length) {
        int remaining = inflater.finished() ? inflater.getRemaining() : 0;
        int n = Math.min(length, remaining);
        byte[] trailer = new byte[n];
        System.arraycopy(input, inputEnd - remaining, trailer, 0, n);
        // the bytes taken are no longer left over
        inflater.setInput(input, inputEnd - remaining + n, remaining - n);
        return trailer;
    }

    public void reset() {
        inflater.reset();
        inputFinished = false;
        inputEnd = 0;
    }
}
