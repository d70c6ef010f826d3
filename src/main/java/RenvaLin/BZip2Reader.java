package RenvaLin;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.compress.compressors.bzip2.BZip2CompressorInputStream;

/**
 * Reads the data decompressed from BZip2 input (the BZip2 coder, method 0x040202, of
 * CompressionTask); init() reads the stream header.
 */
class BZip2Reader {
    private final InputStream source;
    private BZip2CompressorInputStream in;

    public BZip2Reader(InputStream source) {
        this.source = source;
    }

    /** Reads the header of the compressed data. */
    public void init() throws CompressionException {
        try {
            in = new BZip2CompressorInputStream(source, true);
        } catch (IOException e) {
            throw new CompressionException(e, 102, "The header is invalid.");
        }
    }

    public int read(byte[] b, int off, int len) throws CompressionException {
        try {
            return in.read(b, off, len);
        } catch (IOException e) {
            throw new CompressionException(e, 104, "The compressed data is invalid.");
        }
    }

    public void close() throws CompressionException {
        try {
            if (in != null)
                in.close();
            else
                source.close();
        } catch (IOException e) {
            throw new CompressionException(e);
        }
    }
}
