package RenvaLin;

/** Hex text of bytes, and the DER bytes of records to show them so. */
class Hex {
    /** Upper-case hex digits of the bytes. */
    public static String encode(byte[] b) {
        return StringUtil2.toHex(b).toUpperCase();
    }

    /** The DER encoding of a record. */
    public static byte[] decode(AbstractRecord record) {
        return record.toByteArray();
    }

    /** The bytes of hex text. */
    public static byte[] decode(String hex) {
        try {
            return java.util.HexFormat.of().parseHex(hex.replace(" ", ""));
        } catch (IllegalArgumentException e) {
            throw new CompressionException(e, -1, "Invalid hex data: " + e.getMessage());
        }
    }
}
