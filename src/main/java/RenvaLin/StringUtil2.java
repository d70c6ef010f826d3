package RenvaLin;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.Vector;

/**
 * Byte and string helpers of the network and crypto code: text/byte conversion (UTF-8), array
 * slices, big-endian integer fields, hex and base64 encodings, null-safe string tests.
 */
public class StringUtil2 {
    /** Encoding formats of encode/decode. */
    public static final int FORMAT_PLAIN = 0;
    public static final int FORMAT_BASE64 = 1;
    public static final int FORMAT_HEX = 8;

    private static final char[] HEX = "0123456789abcdef".toCharArray();
    private static final byte[] EMPTY = new byte[0];

    // ---- strings

    /** True when s is null or has no characters. */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /** Null-safe, case-sensitive equality. */
    public static boolean textEquals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /** Null-safe, case-insensitive equality. */
    public static boolean equalsIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    /** The characters of s from begin up to end, with the indexes clamped to s; "" for null. */
    public static String substring(String s, int begin, int end) {
        if (s == null)
            return "";
        begin = Math.max(0, Math.min(begin, s.length()));
        end = Math.max(begin, Math.min(end, s.length()));
        return s.substring(begin, end);
    }

    /** The characters of s from begin to its end; "" for null or past the end. */
    public static String substring(String s, int begin) {
        return s == null ? "" : substring(s, begin, s.length());
    }

    /** Splits s at each occurrence of the literal delimiter, keeping empty parts. */
    public static String[] split(String s, String delimiter) {
        return split(s, delimiter, false, false);
    }

    /**
     * Splits s at each occurrence of the literal delimiter (not a regular expression).
     * trim trims each part; removeEmpty drops parts that are empty (after trimming).
     * A null or empty s gives no parts.
     */
    public static String[] split(String s, String delimiter, boolean trim, boolean removeEmpty) {
        Vector<String> parts = new Vector<String>();
        if (!isEmpty(s)) {
            if (isEmpty(delimiter)) {
                parts.add(s);
            } else {
                int start = 0;
                while (true) {
                    int idx = s.indexOf(delimiter, start);
                    parts.add(s.substring(start, idx < 0 ? s.length() : idx));
                    if (idx < 0)
                        break;
                    start = idx + delimiter.length();
                }
            }
        }
        Vector<String> result = new Vector<String>();
        for (int i = 0; i < parts.size(); i++) {
            String part = parts.get(i);
            if (trim)
                part = part.trim();
            if (removeEmpty && part.length() == 0)
                continue;
            result.add(part);
        }
        return result.toArray(new String[result.size()]);
    }

    /** The string itself, or "" for null. */
    public static String normalize(String s) {
        return s == null ? "" : s;
    }

    /** The UTF-8 bytes of a text about to be encoded; empty for null. */
    public static byte[] prepare(String text) {
        return toBytes(normalize(text));
    }

    /** Parses a decimal long, ignoring surrounding white space; NumberFormatException when invalid. */
    public static long parseLong(String s) {
        if (s == null)
            throw new NumberFormatException("null");
        return Long.parseLong(s.trim());
    }

    /** Parses a hexadecimal number of up to 16 digits (an optional "0x" prefix is allowed). */
    public static long parseHexNumber(String hex) {
        if (hex == null)
            throw new NumberFormatException("null");
        String s = hex.trim();
        if (s.startsWith("0x") || s.startsWith("0X"))
            s = s.substring(2);
        return Long.parseUnsignedLong(s, 16);
    }

    // ---- text and bytes

    /** The UTF-8 bytes of s; empty for null. */
    public static byte[] toBytes(String s) {
        return s == null ? EMPTY : s.getBytes(StandardCharsets.UTF_8);
    }

    /** The US-ASCII bytes of s; empty for null. */
    public static byte[] toAsciiBytes(String s) {
        return s == null ? EMPTY : s.getBytes(StandardCharsets.US_ASCII);
    }

    /** The UTF-8 text of b; "" for null. */
    public static String toText(byte[] b) {
        return b == null ? "" : new String(b, StandardCharsets.UTF_8);
    }

    /** The UTF-8 text of len bytes of b starting at offset. */
    public static String readString(byte[] b, int offset, int len) {
        return new String(b, offset, len, StandardCharsets.UTF_8);
    }

    // ---- byte arrays

    /** A copy of b; null for null. */
    public static byte[] copy(byte[] b) {
        return b == null ? null : (byte[]) b.clone();
    }

    /** A new array holding len bytes of b starting at offset. */
    public static byte[] subArray(byte[] b, int offset, int len) {
        if (offset < 0 || len < 0 || offset + len > b.length)
            throw new ArrayIndexOutOfBoundsException("Range [" + offset + ", " + offset + " + " + len
                    + ") out of bounds for length " + b.length);
        return Arrays.copyOfRange(b, offset, offset + len);
    }

    /** True when both arrays are null or hold the same bytes. */
    public static boolean areEqual(byte[] a, byte[] b) {
        return Arrays.equals(a, b);
    }

    /** Reads an n-byte big-endian signed-as-int value (n at most 4). */
    public static int readInt(byte[] b, int offset, int n) {
        return (int) readLong(b, offset, n);
    }

    /** Reads an n-byte big-endian unsigned value (n at most 8). */
    public static long readLong(byte[] b, int offset, int n) {
        long v = 0;
        for (int i = 0; i < n; i++)
            v = (v << 8) | (b[offset + i] & 0xFF);
        return v;
    }

    /** Writes the low bytes of value big-endian into n bytes of b at offset (zero-filled above 8 bytes). */
    public static void writeLong(long value, byte[] b, int offset, int n) {
        for (int i = 0; i < n; i++) {
            int shift = (n - 1 - i) * 8;
            b[offset + i] = shift >= 64 ? 0 : (byte) (value >>> shift);
        }
    }

    /** Writes value little-endian (lowest byte first) into n bytes of b at offset (zero-filled above 8 bytes). */
    public static void writeLongLittleEndian(long value, byte[] b, int offset, int n) {
        for (int i = 0; i < n; i++)
            b[offset + i] = i >= 8 ? 0 : (byte) (value >>> (i * 8));
    }

    /** The decimal text of an n-byte little-endian unsigned value (e.g. a SID sub-authority). */
    public static String toUnsignedString(byte[] b, int offset, int n) {
        long v = 0;
        for (int i = n - 1; i >= 0; i--)
            v = (v << 8) | (b[offset + i] & 0xFF);
        return Long.toUnsignedString(v);
    }

    /**
     * The text form of a 16-byte GUID as stored by Windows (first three groups little-endian),
     * e.g. "33221100-5544-7766-8899-aabbccddeeff".
     */
    public static String formatGuid(byte[] g) {
        if (g == null || g.length < 16)
            throw new IllegalArgumentException("A GUID needs 16 bytes.");
        int[] order = { 3, 2, 1, 0, -1, 5, 4, -1, 7, 6, -1, 8, 9, -1, 10, 11, 12, 13, 14, 15 };
        StringBuilder sb = new StringBuilder(36);
        for (int i = 0; i < order.length; i++) {
            if (order[i] < 0) {
                sb.append('-');
            } else {
                int v = g[order[i]] & 0xFF;
                sb.append(HEX[v >> 4]).append(HEX[v & 0xF]);
            }
        }
        return sb.toString();
    }

    // ---- hex and base64

    /** Lower-case hex of b; "" for null. */
    public static String toHex(byte[] b) {
        return b == null ? "" : toHex(b, 0, b.length);
    }

    private static String toHex(byte[] b, int offset, int len) {
        StringBuilder sb = new StringBuilder(len * 2);
        for (int i = offset; i < offset + len; i++) {
            int v = b[i] & 0xFF;
            sb.append(HEX[v >> 4]).append(HEX[v & 0xF]);
        }
        return sb.toString();
    }

    /** Lower-case hex of value, zero-padded to byteCount bytes (2 digits a byte). */
    public static String toHex(long value, int byteCount) {
        String s = Long.toHexString(value);
        StringBuilder sb = new StringBuilder();
        for (int i = s.length(); i < byteCount * 2; i++)
            sb.append('0');
        return sb.append(s).toString();
    }

    /** Encodes data in the given format (FORMAT_PLAIN, FORMAT_BASE64, FORMAT_HEX); returns the encoded bytes. */
    public static byte[] encode(int format, byte[] data) {
        return data == null ? EMPTY : encode(format, data, 0, data.length, false);
    }

    /** Encodes the UTF-8 bytes of text in the given format and returns the encoded text. */
    public static String encode(int format, String text) {
        return toText(encode(format, toBytes(text)));
    }

    /**
     * Encodes len bytes of data at offset in the given format. With lineBreaks, base64 output is
     * broken into CRLF-separated lines of 76 characters and hex output into lines of 32 bytes.
     */
    public static byte[] encode(int format, byte[] data, int offset, int len, boolean lineBreaks) {
        switch (format) {
        case FORMAT_PLAIN:
            return subArray(data, offset, len);
        case FORMAT_BASE64: {
            byte[] part = subArray(data, offset, len);
            return lineBreaks ? Base64.getMimeEncoder().encode(part) : Base64.getEncoder().encode(part);
        }
        case FORMAT_HEX: {
            if (offset < 0 || len < 0 || offset + len > data.length)
                throw new ArrayIndexOutOfBoundsException(offset + len);
            if (!lineBreaks)
                return toAsciiBytes(toHex(data, offset, len));
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < len; i += 32) {
                if (i > 0)
                    sb.append("\r\n");
                sb.append(toHex(data, offset + i, Math.min(32, len - i)));
            }
            return toAsciiBytes(sb.toString());
        }
        default:
            throw new CompressionException(-1, "Unsupported encoding format: " + format + ".");
        }
    }

    /** Decodes data encoded in the given format and returns the decoded bytes as UTF-8 text. */
    public static String decode(int format, byte[] data) {
        if (data == null)
            return "";
        switch (format) {
        case FORMAT_PLAIN:
            return toText(data);
        case FORMAT_BASE64:
            try {
                return toText(Base64.getMimeDecoder().decode(data));
            } catch (IllegalArgumentException e) {
                throw new CompressionException(e, -1, "Invalid base64 data: " + e.getMessage());
            }
        case FORMAT_HEX: {
            String s = toText(data).replace("\r", "").replace("\n", "").replace(" ", "");
            if (s.length() % 2 != 0)
                throw new CompressionException(-1, "Invalid hex data: odd number of digits.");
            byte[] out = new byte[s.length() / 2];
            for (int i = 0; i < out.length; i++) {
                int hi = Character.digit(s.charAt(2 * i), 16);
                int lo = Character.digit(s.charAt(2 * i + 1), 16);
                if (hi < 0 || lo < 0)
                    throw new CompressionException(-1, "Invalid hex data: \"" + s.substring(2 * i, 2 * i + 2) + "\".");
                out[i] = (byte) ((hi << 4) | lo);
            }
            return toText(out);
        }
        default:
            throw new CompressionException(-1, "Unsupported encoding format: " + format + ".");
        }
    }
}
