package RenvaLin;

/** Reads hexadecimal digits out of byte (ASCII) text. */
public class HexDigits {
    /** The value of one hex digit, -1 when the byte is not one. */
    public static int digit(byte b) {
        if (b >= '0' && b <= '9') return b - '0';
        if (b >= 'A' && b <= 'F') return b - 'A' + 10;
        if (b >= 'a' && b <= 'f') return b - 'a' + 10;
        return -1;
    }

    /** The byte written as the two hex digits at index (as in the "\2a" escapes of LDAP filters). */
    public static byte parseByte(byte[] text, int index) {
        int hi = digit(text[index]);
        int lo = digit(text[index + 1]);
        if (hi < 0 || lo < 0)
            throw new CompressionException(335, "Invalid hex escape in filter.");
        return (byte) ((hi << 4) | lo);
    }
}
