package RenvaLin;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads one part of a zip package in chunks for a markup handler. Each chunk is cut after its last
 * '>' (the rest is kept for the next chunk), so that no tag and no multi-byte character is split,
 * and each piece up to a '>' goes to the consumer.
 */
class PackageContext {
    private static final int CHUNK_SIZE = 16384;

    /** The package. */
    protected ZipInput session;
    /** Receives the pieces of the part. */
    protected StringCallback consumer;
    /** The bytes after the last '>' of the previous chunk. */
    protected byte[] pending;
    /** The part being read. */
    protected String partName;
    private InputStream input;

    public PackageContext(ZipInput zipInput) {
        this.session = zipInput;
    }

    public void setConsumer(StringCallback consumer) {
        this.consumer = consumer;
    }

    /** True if the package holds the part. */
    public boolean exists(String name) {
        return session != null && session.contains(name);
    }

    /** Starts reading the part; the data comes with hasNextChunk() (or, with openEntry, writeChunk). */
    public void open(String name) {
        closeInput();
        this.partName = name;
        this.pending = null;
        if (session != null) session.setListener(this);
    }

    /**
     * Reads the next chunk of the part and passes its pieces to the consumer.
     * @return false when the part is at its end.
     */
    public boolean hasNextChunk() {
        if (partName == null) return false;
        try {
            if (input == null) input = session.getInputStream(partName);
            byte[] wrk = new byte[CHUNK_SIZE];
            int n = input.read(wrk);
            if (n <= 0) {
                flipBuffer(0);
                closeInput();
                partName = null;
                return false;
            }
            feed(wrk, n);
            return true;
        } catch (IOException ex) {
            throw new CompressionException(ex);
        }
    }

    /** Receives a block of the entry extracted by ZipInput.openEntry. */
    public void writeChunk(byte[] buf, String cellStart, long totalCellCount, int cellCount) {
        if (buf != null) feed(buf, buf.length);
    }

    /** Called by ZipInput.openEntry after the last block of the entry: passes on what is left. */
    public void flipBuffer(int totalChunk) {
        if (pending != null && pending.length > 0 && consumer != null) {
            consumer.accept(StringUtil.bytesToString(pending, 0, pending.length));
        }
        pending = null;
    }

    /** Passes the pieces up to each '>' of the pending bytes and data[0, n) on; keeps the rest. */
    private void feed(byte[] data, int n) {
        int offset = pending == null ? 0 : pending.length;
        byte[] chunk = new byte[offset + n];
        if (pending != null) System.arraycopy(pending, 0, chunk, 0, offset);
        System.arraycopy(data, 0, chunk, offset, n);
        pending = null;
        DelimiterScanner scanner = new DelimiterScanner(chunk);
        while (scanner.advance()) {
            if (consumer != null) consumer.accept(scanner.currentToken());
        }
        pending = scanner.currentBytes();
    }

    public void close() {
        closeInput();
        partName = null;
        pending = null;
    }

    private void closeInput() {
        ZipInput.closeQuietly(input);
        input = null;
    }
}
