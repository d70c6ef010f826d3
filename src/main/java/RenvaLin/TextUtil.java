package RenvaLin;

import java.util.Base64;

/** Text helpers of the network components: emptiness, joining and splitting lists, binary values as text. */
class TextUtil {
    public static boolean isNullOrEmpty(String s) {
        return StringUtil2.isEmpty(s);
    }

    public static String join(String separator, String[] items) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; items != null && i < items.length; i++) {
            if (i > 0)
                sb.append(separator);
            sb.append(items[i]);
        }
        return sb.toString();
    }

    /** The parts of s between separators, trimmed when trim is set; empty parts are dropped. */
    public static String[] split(String s, String separator, boolean trim) {
        return StringUtil2.split(s, separator, trim, true);
    }

    /** Binary data as config text (base64). */
    public static String encodeBytes(byte[] b) {
        return b == null ? "" : Base64.getEncoder().encodeToString(b);
    }

    /** Config text back to binary data: base64, or the text's own bytes when it is not base64. */
    public static byte[] decodeBytes(String s) {
        if (s == null)
            return new byte[0];
        try {
            return Base64.getMimeDecoder().decode(s.trim());
        } catch (IllegalArgumentException e) {
            return StringUtil2.toBytes(s);
        }
    }
}
