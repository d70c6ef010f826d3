package RenvaLin;

import java.nio.charset.Charset;

/**
 * The character set of a component's text: the one set explicitly, else the default of its
 * mode (0 UTF-8, 1 Japanese: Shift_JIS). A strict setting refuses names the JVM does not support.
 */
public class CharsetSettings {
    private final boolean strict;
    private int mode = 0;
    private String charset = "";

    public CharsetSettings(boolean strict) {
        this.strict = strict;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        if (mode != 0 && mode != 1)
            throw new ComponentException(202, "Invalid charset mode " + mode + ".");
        this.mode = mode;
    }

    public String getCharset() {
        if (charset.length() > 0)
            return charset;
        return mode == 1 ? "Shift_JIS" : "UTF-8";
    }

    /** Sets the character set; an empty name goes back to the default of the mode. */
    public void setCharset(String charset) {
        String name = charset == null ? "" : charset.trim();
        if (strict && name.length() > 0 && !Charset.isSupported(name))
            throw new ComponentException(202, "Unsupported charset \"" + name + "\".");
        this.charset = name;
    }
}
