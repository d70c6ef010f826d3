package RenvaLin;

/**
 * Murmur3-based hasher: builds a 128-bit digest (as text) over the bytes
 * written to it, and offers a 32-bit hash for strings.
 */
public class Murmur3Hasher128 implements ByteWriter3 {
    private long a1;
    private long a2;
    // number of bytes hashed
    private int bytes;

    private byte[] scratch = new byte[8];
    private CharsetWriter charsetWriter;

    public Murmur3Hasher128() {
        this.charsetWriter = new CharsetWriter("utf-8", this);
        this.a1 = 3782874213L;
        this.a2 = 3782874213L;
    }

    public void putString(String string) throws Exception {
        this.charsetWriter.write(string);
    }

    public void putBytes(byte[] bytes, int off, int len) {
        long k1 = 0;
        long k2 = 0;

        long c1 = 0x87c37b91114253d5L;
        long c2 = 0x4cf5ad432745937fL;
        int stop = (off + (len & ~0xf));
        for (int i = off; i < stop; i += 16) {
            long b1 = readLong(bytes, i);
            long b2 = readLong(bytes, i + 8);

            b1 *= c1;
            b1 = (b1 << 31) | (b1 >>> 33);
            b1 *= c2;
            this.a1 ^= b1;

            this.a1 = (this.a1 << 27) | (this.a1 >>> 37);
            this.a1 += this.a2;
            this.a1 = this.a1 * 5 + 0x52dce729;

            b2 *= c2;
            b2 = (b2 << 33) | (b2 >>> 31);
            b2 *= c1;
            this.a2 ^= b2;

            this.a2 = (this.a2 << 31) | (this.a2 >>> 33);
            this.a2 += this.a1;
            this.a2 = this.a2 * 5 + 0x38495ab5;
        }

        switch (len & 15) {
        case 15:
            k2 ^= ((long) bytes[stop + 14] & 0xff) << 48;
        case 14:
            k2 ^= ((long) bytes[stop + 13] & 0xff) << 40;
        case 13:
            k2 ^= ((long) bytes[stop + 12] & 0xff) << 32;
        case 12:
            k2 ^= ((long) bytes[stop + 11] & 0xff) << 24;
        case 11:
            k2 ^= ((long) bytes[stop + 10] & 0xff) << 16;
        case 10:
            k2 ^= ((long) bytes[stop + 9] & 0xff) << 8;
        case 9:
            k2 ^= ((long) bytes[stop + 8] & 0xff);
            k2 *= c2;
            k2 = (k2 << 33) | (k2 >>> 31);
            k2 *= c1;
            this.a2 ^= k2;
        case 8:
            k1 ^= (long) bytes[stop + 7] << 56;
        case 7:
            k1 ^= ((long) bytes[stop + 6] & 0xff) << 48;
        case 6:
            k1 ^= ((long) bytes[stop + 5] & 0xff) << 40;
        case 5:
            k1 ^= ((long) bytes[stop + 4] & 0xff) << 32;
        case 4:
            k1 ^= ((long) bytes[stop + 3] & 0xff) << 24;
        case 3:
            k1 ^= ((long) bytes[stop + 2] & 0xff) << 16;
        case 2:
            k1 ^= ((long) bytes[stop + 1] & 0xff) << 8;
        case 1:
            k1 ^= ((long) bytes[stop] & 0xff);
            k1 *= c1;
            k1 = (k1 << 31) | (k1 >>> 33);
            k1 *= c2;
            this.a1 ^= k1;
        }
        this.bytes += len;
    }

    public String hash() throws Exception {
        this.charsetWriter.finish();

        a1 ^= bytes;
        a2 ^= bytes;

        a1 += a2;
        a2 += a1;

        a1 = fmix64(a1);
        a2 = fmix64(a2);

        a1 += a2;
        a2 += a1;

        return "" + a1 + a2;
    }

    private static long fmix64(long k) {
        k ^= k >>> 33;
        k *= -49064778989728563L;
        k ^= k >>> 33;
        k *= -4265267296055464877L;
        k ^= k >>> 33;
        return (k);
    }

    public static final long readLong(byte[] p, int index) {
        return (((long) p[index + 7]) << 56) | ((0xFF & (long) p[index + 6]) << 48)
                | ((0xFF & (long) p[index + 5]) << 40) | ((0xFF & (long) p[index + 4]) << 32)
                | ((0xFF & (long) p[index + 3]) << 24) | ((0xFF & (long) p[index + 2]) << 16)
                | ((0xFF & (long) p[index + 1]) << 8) | (0xFF & (long) p[index]);
    }

    @Override
    public void write(byte[] buf, int offset, int len) throws Exception {
        putBytes(buf, offset, len);
    }

    public int hashString(String input, int seed) {
        byte[] bytes = input.getBytes();
        return murmur32(bytes, 0, bytes.length, seed);
    }

    public static int murmur32(byte[] data, int offset, int len, int seed) {
        int c1 = -862048943;
        int c2 = 461845907;

        int h = seed;
        int stop = (offset + (len & ~3));
        for (int i = offset; i < stop; i += 4) {
            int k = ((data[i] & 0xff) | ((data[i + 1] & 0xff) << 8) | ((data[i + 2] & 0xff) << 16)
                    | (data[i + 3] << 24)) * c1;
            int mixed = h ^ ((k << 15) | (k >>> 17)) * c2;
            h = ((mixed << 13) | (mixed >>> 19)) * 5 - 430675100;
        }

        // remaining 1-3 bytes
        int k = 0;
        switch (len & 3) {
        case 3:
            k = (data[stop + 2] & 0xff) << 16;
        case 2:
            k |= (data[stop + 1] & 0xff) << 8;
        case 1:
            k = (k | (data[stop] & 0xff)) * c1;
            h ^= ((k << 15) | (k >>> 17)) * c2;
        }

        // final avalanche
        h ^= len;
        h = (h ^ (h >>> 16)) * -2048144789;
        h = (h ^ (h >>> 13)) * -1028477387;
        return h ^ (h >>> 16);
    }

}
