package RenvaLin;

import java.io.ByteArrayOutputStream;

/**
 * Encodes bytes for a URL (mode 3, the one encoding it has): letters, digits and "-_.*" stay,
 * every other byte becomes %XX, and a space is written as the spacing says: 0 '+', 1 a space,
 * 2 "%20". UrlEncoder uses it.
 */
class UrlBuilder {
    public static final int MODE_URL = 3;

    private final EventDelegate delegate;
    private byte[] value = new byte[0];
    private int spacing;

    /** delegate: where errors are reported too (may be null); owner: the object it works for (kept by callers only). */
    public UrlBuilder(EventDelegate delegate, Object owner) {
        this.delegate = delegate;
    }

    public void setValue(byte[] value) {
        this.value = value == null ? new byte[0] : value;
    }

    public void setMode(int mode) throws DecodeException {
        if (mode != MODE_URL)
            fail(200, "Encoding mode " + mode + " is not supported; only 3 (URL) is.");
    }

    public void setSpacing(int spacing) throws DecodeException {
        if (spacing < 0 || spacing > 2)
            fail(201, "Invalid space encoding " + spacing + ": 0 (+), 1 (space) or 2 (%20).");
        this.spacing = spacing;
    }

    /** The encoded bytes of the value. */
    public byte[] getResult() {
        ByteArrayOutputStream out = new ByteArrayOutputStream(value.length * 3);
        for (byte b : value) {
            int c = b & 0xFF;
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '-' || c == '_'
                    || c == '.' || c == '*') {
                out.write(c);
            } else if (c == ' ' && spacing != 2) {
                out.write(spacing == 0 ? '+' : ' ');
            } else {
                out.write('%');
                out.write(Character.toUpperCase(Character.forDigit(c >> 4, 16)));
                out.write(Character.toUpperCase(Character.forDigit(c & 0xF, 16)));
            }
        }
        return out.toByteArray();
    }

    private void fail(int code, String message) throws DecodeException {
        if (delegate != null)
            delegate.onError(code, message);
        throw new DecodeException(code, message);
    }
}
