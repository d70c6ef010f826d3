package RenvaLin;

import java.io.ByteArrayOutputStream;
import java.util.zip.Adler32;

/**
 * Compresses data given in pieces into one zlib stream (RFC 1950: a two-byte header, DEFLATE data
 * made with LzCompressor, the Adler-32 of the data); each call returns the compressed bytes it
 * produced.
 */
class ZlibCompressor {
    // LzCompressor takes its input in pieces that leave room in its 64 KB window
    private static final int PIECE = 16384;

    private final LzCompressor deflater = new LzCompressor();
    private final Adler32 adler = new Adler32();
    private final byte[] buffer = new byte[65536];
    private boolean headerWritten;
    private boolean finished;

    /** Compresses length bytes of data; returns the output ready so far. */
    public byte[] compress(byte[] data, int offset, int length) throws CompressionException {
        if (finished)
            throw new CompressionException(106, "The compressed data has been finished.");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeHeader(out);
        adler.update(data, offset, length);
        while (length > 0) {
            int n = Math.min(length, PIECE);
            deflater.setInput(data, offset, n);
            drain(out);
            offset += n;
            length -= n;
        }
        return out.toByteArray();
    }

    /** Compresses data and returns the output of all of it (the stream goes on). */
    public byte[] compressAll(byte[] data) throws CompressionException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] first = compress(data, 0, data.length);
        out.write(first, 0, first.length);
        deflater.flush();
        drain(out);
        return out.toByteArray();
    }

    /** Ends the stream: returns the rest of the compressed data and the checksum. */
    public byte[] finish() throws CompressionException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (finished)
            return out.toByteArray();
        writeHeader(out);
        deflater.finish();
        while (!deflater.isFinished()) {
            int n = deflater.read(buffer, 0, buffer.length);
            out.write(buffer, 0, n);
        }
        long sum = adler.getValue();
        for (int shift = 24; shift >= 0; shift -= 8)
            out.write((int) (sum >>> shift) & 0xFF);
        finished = true;
        return out.toByteArray();
    }

    private void writeHeader(ByteArrayOutputStream out) {
        if (!headerWritten) {
            // deflate with a 32 KB window, default level; 0x789C is a multiple of 31
            out.write(0x78);
            out.write(0x9C);
            headerWritten = true;
        }
    }

    private void drain(ByteArrayOutputStream out) {
        while (true) {
            int n = deflater.read(buffer, 0, buffer.length);
            if (n > 0)
                out.write(buffer, 0, n);
            else if (deflater.needsInput() && deflater.flushMode != 3)
                return;
        }
    }
}
