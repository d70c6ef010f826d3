package RenvaLin;

/**
 * Collects bits, least significant bit first (the DEFLATE bit order), into bytes that are read
 * out with read().
 */
class BitWriter {
    private byte[] data = new byte[8192];
    private int start;
    private int end;
    private long bits;
    private int bitCount;

    /** Appends the low count bits of value (count at most 32). */
    public void writeBits(int value, int count) {
        if (count == 0)
            return;
        bits |= (value & (0xFFFFFFFFL >>> (32 - count))) << bitCount;
        bitCount += count;
        while (bitCount >= 8) {
            put((byte) bits);
            bits >>>= 8;
            bitCount -= 8;
        }
    }

    /** Pads the last partial byte with zero bits so that it can be read. */
    public void alignToByte() {
        if (bitCount > 0) {
            put((byte) bits);
            bits = 0;
            bitCount = 0;
        }
    }

    /** True when no whole byte is waiting to be read. */
    public boolean isEmpty() {
        return start == end;
    }

    /** The number of whole bytes waiting to be read. */
    public int available() {
        return end - start;
    }

    /** Moves up to len whole bytes to out; returns the number moved. */
    public int read(byte[] out, int offset, int len) {
        int n = Math.min(len, end - start);
        System.arraycopy(data, start, out, offset, n);
        start += n;
        if (start == end)
            start = end = 0;
        return n;
    }

    public void reset() {
        start = end = 0;
        bits = 0;
        bitCount = 0;
    }

    private void put(byte b) {
        if (end == data.length) {
            if (start > 0) {
                System.arraycopy(data, start, data, 0, end - start);
                end -= start;
                start = 0;
            } else {
                byte[] bigger = new byte[data.length * 2];
                System.arraycopy(data, 0, bigger, 0, end);
                data = bigger;
            }
        }
        data[end++] = b;
    }
}
