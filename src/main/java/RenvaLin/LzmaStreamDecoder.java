package RenvaLin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Decodes an LZMA coder stream (as in 7z folders and .lzma files) from an input stream to an
 * output stream. The five property bytes (lc/lp/pb and the dictionary size) are given with
 * setProperties, or else read from the start of the input.
 */
class LzmaStreamDecoder {
    private byte[] properties;

    /** Sets the coder properties: the lc/lp/pb byte followed by the little-endian dictionary size. */
    public void setProperties(byte[] properties) throws CompressionException {
        if (properties == null || properties.length < 5)
            throw new CompressionException(102, "The LZMA properties are invalid.");
        this.properties = properties;
    }

    /**
     * Decodes from input to output.
     *
     * @param outSize the number of bytes to decode, or -1 to decode up to the end marker
     */
    public void decode(InputStream input, OutputStream output, long outSize) throws IOException {
        byte[] props = properties;
        if (props == null) {
            props = new byte[5];
            for (int i = 0; i < 5; i++) {
                int b = input.read();
                if (b < 0)
                    throw new CorruptStreamException("The LZMA properties are missing.");
                props[i] = (byte) b;
            }
        }
        int p = props[0] & 0xFF;
        if (p >= 9 * 5 * 5)
            throw new CorruptStreamException("The LZMA properties are invalid.");
        int lc = p % 9;
        int lp = (p / 9) % 5;
        int pb = p / 45;
        int dictSize = StringUtil2.readInt(new byte[] { props[4], props[3], props[2], props[1] }, 0, 4);
        if (dictSize < 4096 || dictSize > 0x7FFFFFF0)
            dictSize = dictSize < 0 || dictSize > 0x7FFFFFF0 ? 0x7FFFFFF0 : 4096;
        // no match reaches further back than the output
        if (outSize >= 0 && outSize < dictSize)
            dictSize = (int) Math.max(outSize, 4096);

        RangeDecoder rc = new RangeDecoder();
        rc.setInput(input);
        rc.init();
        SlidingWindow window = new SlidingWindow(dictSize, null);
        LzmaDecoder decoder = new LzmaDecoder(window, rc, lc, lp, pb);
        byte[] buf = new byte[65536];
        long remaining = outSize;
        try {
            while (outSize < 0 || remaining > 0) {
                window.setLimit((int) (outSize < 0 ? buf.length : Math.min(remaining, buf.length)));
                try {
                    decoder.decode();
                } catch (InvalidDistanceException e) {
                    if (!decoder.endMarkerDetected())
                        throw e;
                    output.write(buf, 0, window.drainTo(buf, 0));
                    break;
                }
                int n = window.drainTo(buf, 0);
                output.write(buf, 0, n);
                remaining -= n;
            }
        } finally {
            rc.releaseInput();
        }
    }
}
