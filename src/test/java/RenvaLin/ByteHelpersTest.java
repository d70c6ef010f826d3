package RenvaLin;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.math.BigInteger;
import java.util.Random;

import org.junit.jupiter.api.Test;

public class ByteHelpersTest {

    @Test
    public void textCodecsAndSplitting() {
        byte[] utf8 = StringUtil2.toBytes("h\u00e9");
        assertArrayEquals(new byte[] { 'h', (byte) 0xC3, (byte) 0xA9 }, utf8);
        assertEquals("\u00e9", StringUtil2.readString(utf8, 1, 2));
        assertEquals("", StringUtil2.toText(null));
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> StringUtil2.subArray(utf8, 2, 2));

        assertEquals("dXNlcjpwYXNz", StringUtil2.encode(StringUtil2.FORMAT_BASE64, "user:pass"));
        assertEquals("00ff10", StringUtil2.toText(StringUtil2.encode(StringUtil2.FORMAT_HEX, new byte[] { 0, -1, 16 })));
        assertEquals("AB", StringUtil2.decode(StringUtil2.FORMAT_HEX, StringUtil2.toBytes("41 42")));
        assertThrows(CompressionException.class, () -> StringUtil2.decode(StringUtil2.FORMAT_HEX, StringUtil2.toBytes("4")));
        byte[] big = new byte[40];
        assertTrue(StringUtil2.toText(StringUtil2.encode(8, big, 0, 40, true)).contains("\r\n"));
        assertEquals(255L, StringUtil2.parseHexNumber("0xFF"));

        // literal delimiter, empty parts kept unless asked otherwise
        assertArrayEquals(new String[] { "1", "2", "3", "" }, StringUtil2.split("1.2.3.", "."));
        assertArrayEquals(new String[] { "h2", "http/1.1" }, StringUtil2.split(" h2 ,, http/1.1", ",", true, true));
        assertEquals(0, StringUtil2.split(null, ",").length);
        assertEquals("bc", StringUtil2.substring("abc", 1, 9));
    }

    @Test
    public void integerFields() {
        byte[] b = new byte[8];
        StringUtil2.writeLong(0x0102030405060708L, b, 0, 8);
        assertArrayEquals(new byte[] { 1, 2, 3, 4, 5, 6, 7, 8 }, b);
        assertEquals(0x0102030405060708L, StringUtil2.readLong(b, 0, 8));
        StringUtil2.writeLong(1000, b, 0, 2);
        assertEquals(1000, StringUtil2.readInt(b, 0, 2));

        byte[] tweak = new byte[16];
        StringUtil2.writeLongLittleEndian(0x0102L, tweak, 0, 16);
        assertEquals(2, tweak[0]);
        assertEquals(1, tweak[1]);
        assertEquals(0, tweak[15]);

        assertEquals("4294967295", StringUtil2.toUnsignedString(new byte[] { -1, -1, -1, -1 }, 0, 4));
        assertEquals("513", StringUtil2.toUnsignedString(new byte[] { 1, 2, 0, 0 }, 0, 4));
        byte[] guid = new byte[16];
        for (int i = 0; i < 16; i++)
            guid[i] = (byte) (i * 0x11);
        assertEquals("33221100-5544-7766-8899-aabbccddeeff", StringUtil2.formatGuid(guid));
        assertEquals("00000001", StringUtil2.toHex(1, 4));
    }

    @Test
    public void growableBuffer() {
        ByteBuffer2 bb = new ByteBuffer2(1);
        for (int i = 0; i < 100; i++)
            bb.write((byte) i);
        bb.append(new byte[] { 7, 8 });
        assertEquals(102, bb.size());
        bb.remove(0, 98);
        assertArrayEquals(new byte[] { 98, 99, 7, 8 }, bb.toByteArray());
        assertArrayEquals(new byte[] { 99, 7 }, bb.copyRange(1, 2));
        assertEquals(8, bb.byteAt(3));
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> bb.copyRange(3, 2));
        assertTrue(ByteBuffer2.regionEquals(new byte[] { 1, 2, 3 }, 1, new byte[] { 2, 3 }, 0, 2));
        assertFalse(ByteBuffer2.regionEquals(new byte[] { 1, 2, 3 }, 2, new byte[] { 3, 4 }, 0, 2));
    }

    @Test
    public void keyHelpers() {
        byte[] weak = { 0x01, 0x01, 0x01, 0x01, 0x01, 0x01, 0x01, 0x01 };
        byte[] weakNoParity = { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };
        byte[] semiWeak = { 0x00, 0x00, 0x01, 0x1F, 0x01, 0x1F, 0x01, 0x0E, 0x01, 0x0E };
        assertTrue(KeyUtil.isWeakKey(weak, 0));
        assertTrue(KeyUtil.isWeakKey(weakNoParity, 0));
        assertFalse(KeyUtil.isSemiWeakKey(weak, 0));
        assertTrue(KeyUtil.isSemiWeakKey(semiWeak, 2)); // 011F011F010E010E at offset 2
        assertFalse(KeyUtil.isWeakKey(semiWeak, 2));
        assertFalse(KeyUtil.isWeakKey(new byte[] { 1, 2, 3, 4, 5, 6, 7, 8 }, 0));

        assertArrayEquals(new byte[] { (byte) 0x80 }, KeyUtil.toUnsignedBytes(BigInteger.valueOf(128)));
        // r has a high bit (padded with 0), s has a leading zero (stripped)
        assertArrayEquals(new byte[] { 0x30, 0x07, 0x02, 0x02, 0x00, (byte) 0x80, 0x02, 0x01, 0x05 },
                KeyUtil.encodeDerSignature(new byte[] { (byte) 0x80 }, new byte[] { 0, 5 }));
        byte[] r = new byte[70];
        java.util.Arrays.fill(r, (byte) 0x11);
        byte[] der = KeyUtil.encodeDerSignature(r, r);
        assertEquals((byte) 0x81, der[1]); // long-form length of 2 * 72 bytes
        assertEquals((byte) 144, der[2]);

        Random random = new Random(7);
        BigInteger q = BigInteger.valueOf(1009);
        BigInteger p = KeyUtil.findPrime(BigInteger.valueOf(1 << 20), BigInteger.valueOf(1 << 21), BigInteger.ONE, q, random);
        assertTrue(p.isProbablePrime(50));
        assertEquals(BigInteger.ONE, p.mod(q));
        assertTrue(p.bitLength() == 21 || p.equals(BigInteger.valueOf(1 << 21)));
        assertNull(KeyUtil.findPrime(BigInteger.valueOf(24), BigInteger.valueOf(28), BigInteger.ZERO, BigInteger.ONE, random));
    }

    @Test
    public void exceptionCodesAndMessages() {
        CompressionException coded = new CompressionException(304, "Error closing file \"a\".");
        CompressionException wrapped = new CompressionException(new IOException("wrapper", coded));
        assertEquals(304, wrapped.getCode());
        assertEquals("wrapper", wrapped.getMessage());
        assertSame(coded, wrapped.getCause().getCause());

        CompressionException plain = new CompressionException(new IOException());
        assertEquals(0, plain.getCode());
        assertEquals("IOException", plain.getMessage());
        assertEquals(0, CompressionException.codeOf(new IllegalStateException("x")));
        assertEquals(304, CompressionException.codeOf(new RuntimeException(coded)));

        assertEquals("Cannot connect (Connection refused)",
                CompressionException.describe(new IOException("Cannot connect", new IOException("Connection refused"))));
        assertEquals("Connection refused", CompressionException.messageOf(new RuntimeException(new IOException("Connection refused"))));

        CompressionException decode = new DecodeException(new IOException("eof"), 132, "Decompress data failed.");
        assertEquals(132, decode.getCode());
        assertEquals("Decompress data failed. (eof)", CompressionException.describe(decode));
    }
}
