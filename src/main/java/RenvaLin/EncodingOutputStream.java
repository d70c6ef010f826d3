package RenvaLin;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes raw DEFLATE data (the Deflate coder of archives) of what is written to it, compressed
 * with LzCompressor.
 */
class EncodingOutputStream extends OutputStream {
    // LzCompressor takes its input in pieces that leave room in its 64 KB window
    private static final int PIECE = 16384;

    private final OutputStream out;
    private final LzCompressor compressor = new LzCompressor();
    private final byte[] buffer = new byte[65536];
    private boolean closed;

    public EncodingOutputStream(OutputStream out) {
        this(out, 6);
    }

    /** @param level 1 (fastest) to 6 (best) */
    public EncodingOutputStream(OutputStream out, int level) {
        this.out = out;
        compressor.setCompressionLevel(level);
    }

    @Override
    public void write(int b) throws IOException {
        write(new byte[] { (byte) b }, 0, 1);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        if (closed)
            throw new IOException("The stream is closed.");
        while (len > 0) {
            int n = Math.min(len, PIECE);
            compressor.setInput(b, off, n);
            drain();
            off += n;
            len -= n;
        }
    }

    private void drain() throws IOException {
        while (true) {
            int n = compressor.read(buffer, 0, buffer.length);
            if (n > 0)
                out.write(buffer, 0, n);
            else if (compressor.needsInput())
                return;
        }
    }

    /** Writes the end of the compressed data without closing the underlying stream. */
    public void finish() throws IOException {
        if (closed)
            return;
        compressor.finish();
        while (!compressor.isFinished()) {
            int n = compressor.read(buffer, 0, buffer.length);
            out.write(buffer, 0, n);
        }
        closed = true;
    }

    @Override
    public void flush() throws IOException {
        out.flush();
    }

    @Override
    public void close() throws IOException {
        finish();
        out.close();
    }
}
