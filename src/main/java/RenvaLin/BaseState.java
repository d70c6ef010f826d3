package RenvaLin;

/**
 * Base of the small state and entry objects: they can be cloned and carry the
 * character encoding used for their text.
 */
public abstract class BaseState implements Cloneable {
    /** The encoding used when none has been set. */
    public static final String DEFAULT_ENCODING = "ISO8859_1";

    protected String encoding = DEFAULT_ENCODING;

    /** An empty byte array, the value of byte fields that hold nothing. */
    protected static final byte[] EMPTY = new byte[0];

    public String getEncoding() {
        return encoding;
    }

    public void setEncoding(String encoding) {
        this.encoding = (encoding == null || encoding.length() == 0) ? DEFAULT_ENCODING : encoding;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
