package RenvaLin;

import java.io.ByteArrayOutputStream;

/**
 * Writes the fixed-width fields of an OFTP command: alphanumeric fields left-justified and padded
 * with spaces, numeric fields right-justified and padded with zeros, binary fields as they are.
 * A value longer than its field is an error, or is cut to the field when truncate is set.
 */
class RecordWriter {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final boolean truncate;

    public RecordWriter(boolean truncate) {
        this.truncate = truncate;
    }

    /** Text as it is. */
    public void write(String text) {
        writeBytes(StringUtil2.toBytes(text));
    }

    /** An alphanumeric field of len characters; name tells the field in errors. */
    public void writeField(String value, int len, String name) {
        byte[] b = StringUtil2.toBytes(value == null ? "" : value);
        if (b.length > len) {
            if (!truncate)
                throw new CompressionException(202, "The value of " + name + " is longer than " + len + " characters: \"" + value + "\".");
            b = StringUtil2.subArray(b, 0, len);
        }
        writeBytes(b);
        for (int i = b.length; i < len; i++)
            out.write(' ');
    }

    /** A numeric field of len digits; name tells the field in errors. */
    public void writeNumber(int value, int len, String name) {
        String s = Integer.toString(value);
        if (value < 0 || s.length() > len)
            throw new CompressionException(202, "The value of " + name + " does not fit in " + len + " digits: " + value + ".");
        for (int i = s.length(); i < len; i++)
            out.write('0');
        write(s);
    }

    public void writeByte(int b) {
        out.write(b);
    }

    public void writeBytes(byte[] b) {
        if (b != null)
            out.write(b, 0, b.length);
    }

    public byte[] toByteArray() {
        return out.toByteArray();
    }

    /** A 2-byte big-endian length (of the hash and signature fields). */
    public static int decodeLength(byte high, byte low) {
        return ((high & 0xFF) << 8) | (low & 0xFF);
    }
}
