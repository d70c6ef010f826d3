package RenvaLin;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decompresses a raw LZMA2 stream.
 */
public class LzmaInputStream extends InputStream
{
    /**
     * Input stream from where LZMA2-compressed data is read.
     */
    private DataInputStream input;

    /**
     * The LZMA decoder of the current chunk.
     */
    private LzmaDecoder lzmaDecoder;

    /**
     * The sliding window holding the uncompressed data.
     */
    private final SlidingWindow window;

    /**
     * The decoder reading the compressed data of the current chunk.
     */
    private final RangeDecoder dictionary =
            new RangeDecoder(65536);

    /**
     * Number of bytes remaining in the current LZMA2 chunk.
     */
    private int remaining = 0;

    /**
     * True if the current LZMA2 chunk is compressed.
     */
    private boolean chunkCompressed;

    /**
     * True if a dictionary reset is required before decoding can continue.
     */
    private boolean needDictReset = true;

    /**
     * True if a new LZMA properties byte (lc/lp/pb) is required
     * before decoding can continue.
     */
    private boolean needProperties = true;

    /**
     * Will be set to true if the end of the input stream has been reached.
     */
    private boolean endReached = false;

    /**
     * Contains the latest exception that occured.
     */
    private IOException pendingException = null;

    private static int alignDictionarySize(int dictSize) {
    	// Accepts 4096 to 0x7FFFFFF0, so rounding up stays in int range; 5000 becomes 5008.
    	if (dictSize < 0x1000 || dictSize > 0x7FFFFFF0)
    		throw new IllegalArgumentException("Unsupported dictionary size "
                                               + dictSize);
    	// round dictionary size upwards to a multiple of 16
    	return (dictSize + 15) & ~15;
    }

    /**
     * Creates a new input stream that decompresses raw LZMA2 data
     * from <code>in</code>.
     * For performance, <code>in</code> should be a buffered stream.
     *
     * @param dictSize dictionary size as bytes,
     *		  must be in the range <code>[4096, 2^31 - 16]</code>
     */
    public LzmaInputStream(InputStream in, int dictSize) {
    	this(in, dictSize, null);
    }

    /**
     * Creates a new input stream that decompresses raw LZMA2 data
     * from <code>in</code>.
     * For performance, <code>in</code> should be a buffered stream.
     *
     * @param dictSize dictionary size as bytes,
     *		  must be in the range <code>[4096, 2^31 - 16]</code>
     */
    public LzmaInputStream(InputStream in, int dictSize, byte[] presetDict) {
        if (in == null)
            throw new NullPointerException();

        input = new DataInputStream(in);
        window = new SlidingWindow(alignDictionarySize(dictSize),
                                   presetDict);
        // A non-empty preset dictionary serves as the initial dictionary, so the first chunk need
        // not reset it.
        if (presetDict != null && presetDict.length > 0)
            needDictReset = false;
    }

    @Override
    public int read() throws IOException {
        byte[] buf = new byte[1];
        // Masks to 0..255 so that a 0xFF byte is not taken for -1 at end of stream.
        return read(buf, 0, 1) == -1 ? -1 : (int)buf[0] & 0xFF;
    }

    @Override
    public int read(byte[] buf, int off, int len) throws IOException {
        // off + len < 0 catches int overflow of the sum.
        if (off < 0 || len < 0 || off + len < 0 || off + len > buf.length)
            throw new IndexOutOfBoundsException();

        if (len == 0)
            return 0;

        if (input == null)
            throw new DataException("Stream closed");

        // Errors are sticky: once decoding failed, every later read rethrows the same exception.
        if (pendingException != null)
            throw pendingException;

        if (endReached)
            return -1;

        try {
            int size = 0;

            while (len > 0) {
                if (remaining == 0) {
                    // We need to switch to the next LZMA2 chunk.
                    readChunkHeader();
                    // An end marker inside a read returns the bytes already copied; the next call
                    // returns -1.
                    if (endReached)
                        return size == 0 ? -1 : size;
                }

                // Never decodes past the chunk end or past what the caller asked for.
                int copySizeMax = Math.min(remaining, len);

                if (!chunkCompressed) {
                    // The chunk is not compressed. Copy the data
                    // directly from input to the sliding window.
                    window.readFrom(input, copySizeMax);
                }
                else {
                    // The chunk is LZMA compressed.
                    window.setLimit(copySizeMax);
                    lzmaDecoder.decode();
                }

                // drainTo may copy fewer than copySizeMax bytes; the loop continues until len is
                // met or the stream ends.
                int copiedSize = window.drainTo(buf, off);
                off += copiedSize;
                len -= copiedSize;
                size += copiedSize;
                remaining -= copiedSize;

                // At a chunk end, the range decoder must have used all of its input and no match
                // copy may remain, otherwise the stream is corrupt.
                if (remaining == 0)
                    // Check that the input is at the end of the chunk.
                    if (!dictionary.isFinished() || window.hasPendingCopy())
                        throw new CorruptStreamException();
            }

            return size;
        } catch (IOException e) {
            pendingException = e;
            throw e;
        }
    }

    /**
     * Reads and validates the header byte value.
     */
    private void readChunkHeader() throws IOException {
        int control = input.readUnsignedByte();

        // Control byte 0x00 ends the LZMA2 data.
        if (control == 0x00) {
            endReached = true;
            return;
        }

        // 0x01 and 0xE0..0xFF reset the dictionary and require new properties before the next
        // compressed chunk. Any other control before the first reset is corrupt.
        if (control >= 0xE0 || control == 0x01) {
            needProperties = true;
            needDictReset = false;
            window.reset();
        }
        else if (needDictReset)
            throw new CorruptStreamException();

        // 0x80..0xFF are LZMA chunks; the low 5 bits are the top bits of remaining.
        if (control >= 0x80) {
            chunkCompressed = true;

            // Control 0x85 followed by the short 0x1234 gives 5 * 65536 + 0x1234 + 1 = 332341.
            remaining = (control & 0x1F) << 16;
            remaining += input.readUnsignedShort() + 1;

            // The second size field, plus one, is handed to the range decoder as its input length.
            int chunkUnpacked = input.readUnsignedShort() + 1;

            // 0xC0..0xFF carry a properties byte, which also builds a fresh decoder.
            if (control >= 0xC0) {
                // New LZMA1 properties
                needProperties = false;
                readProperties();
            }
            else {
                if (needProperties)
                    throw new CorruptStreamException();

                // 0xA0..0xBF reset the decoder state but keep the properties; 0x80..0x9F continue
                // as is.
                if (control >= 0xA0)
                    // Resets also state and probability models
                    // but not properties.
                    lzmaDecoder.reset();
            }

            dictionary.prepareInputBuffer(input, chunkUnpacked);
        }
        else {
            // The chunk isn't LZMA compressed. The control value
            // has to be 1 or 2 to indicate end of dictionary or
            // uncompressed chunk.
            if (control > 0x02)
                throw new CorruptStreamException();

            chunkCompressed = false;
            // An uncompressed chunk holds the short plus one, that is, 1..65536 bytes.
            remaining = input.readUnsignedShort() + 1;
        }
    }

    /**
     * Reads and handles LZMA properties (lp, lc, and pb).
     */
    private void readProperties() throws IOException {
        int props = input.readUnsignedByte();

        // props = (pb * 5 + lp) * 9 + lc, so the largest value, with pb 4, lp 4 and lc 8, is 224.
        if (props > (4 * 5 + 4) * 9 + 8)
            throw new CorruptStreamException();

        // 0x5D (93) decodes to pb 2, lp 0, lc 3.
        int pb = props / (9 * 5);
        props -= pb * 9 * 5;
        int lp = props / 9;
        int lc = props - lp * 9;

        // lc + lp above 4 is rejected.
        if (lc + lp > 4)
            throw new CorruptStreamException();

        lzmaDecoder = new LzmaDecoder(window, dictionary, lc, lp, pb);
    }

    @Override
    public int available() throws IOException {
        if (input == null)
            throw new DataException("Stream closed");

        if (pendingException != null)
            throw pendingException;

        // Counts only what is left of the current chunk, not of the whole stream.
        return remaining;
    }

    @Override
    public void close() throws IOException {
        if (input != null) {
            // input becomes null even when close throws, so later calls report a closed stream,
            // and a second close does nothing.
            try {
                input.close();
            } finally {
                input = null;
            }
        }
    }
}
