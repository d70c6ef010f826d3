package RenvaLin;

/**
 * Reads fields of SSH message data by a format: comma-separated field types after a '%', s a
 * string, i a uint32, f a boolean, b a byte; the last field is the one wanted, the ones before it
 * are skipped. "%s,i" is the second field of data holding a string and an integer.
 */
class SshMessageBase {
    public static String readField(byte[] data, String format) {
        String f = format.startsWith("%") ? format.substring(1) : format;
        String[] types = TextUtil.split(f, ",", true);
        BitBuffer b = new BitBuffer(data);
        String value = "";
        for (int i = 0; i < types.length; i++) {
            switch (types[i].charAt(0)) {
            case 's':
                value = b.readString();
                break;
            case 'i':
                value = String.valueOf(b.readInt() & 0xFFFFFFFFL);
                break;
            case 'f':
                value = String.valueOf(b.readBoolean());
                break;
            case 'b':
                value = String.valueOf(b.readByte() & 0xFF);
                break;
            default:
                throw new CompressionException(202, "Invalid field type '" + types[i] + "' in format " + format + ".");
            }
        }
        return value;
    }
}
