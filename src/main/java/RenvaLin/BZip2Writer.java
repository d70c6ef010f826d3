package RenvaLin;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.compress.compressors.bzip2.BZip2CompressorOutputStream;

/**
 * Writes BZip2 data (the BZip2 coder, method 0x040202, of CompressionTask) of what is written to
 * it. The level is the block size in units of 100 KB (1 to 9).
 */
class BZip2Writer extends OutputStream {
    private final BZip2CompressorOutputStream out;

    /**
     * @param out where the compressed data goes
     * @param level block size, 1 to 9
     * @param progress not used (may be null)
     */
    public BZip2Writer(OutputStream out, int level, Object progress) throws IOException {
        this.out = new BZip2CompressorOutputStream(out, Math.max(1, Math.min(9, level)));
    }

    @Override
    public void write(int b) throws IOException {
        out.write(b);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        out.write(b, off, len);
    }

    @Override
    public void close() throws IOException {
        out.close();
    }
}
