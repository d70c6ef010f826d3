package RenvaLin;

/**
 * The general exception of the crypto, protocol and archive code: a message with an integer error
 * code (0 when the error has no specific code). Unchecked, since its callers throw it from methods
 * that do not declare it (SystemUtils, SpnegoTokenGenerator, LinodeFileSystem ...).
 */
public class CompressionException extends RuntimeException {
    private final int code;

    public CompressionException(int code, String message) {
        super(message);
        this.code = code;
    }

    public CompressionException(String message) {
        this(0, message);
    }

    /** Wraps another exception, keeping its code (when it has one) and its message. */
    public CompressionException(Throwable cause) {
        this(cause, codeOf(cause), messageOf(cause));
    }

    public CompressionException(Throwable cause, int code, String message) {
        super(message, cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /** The code of the first coded exception in the cause chain of t, 0 when there is none. */
    public static int codeOf(Throwable t) {
        for (Throwable c = t; c != null; c = c.getCause()) {
            if (c instanceof CompressionException)
                return ((CompressionException) c).getCode();
            if (c instanceof CodedException)
                return ((CodedException) c).getCode();
            if (c.getCause() == c)
                break;
        }
        return 0;
    }

    /**
     * The message of t: its own message, else the first message in its cause chain, else the
     * simple name of its class. Never null.
     */
    public static String messageOf(Throwable t) {
        if (t == null)
            return "";
        for (Throwable c = t; c != null; c = c.getCause()) {
            String m = c.getMessage();
            Throwable cause = c.getCause();
            // a wrapper made with new X(cause) only repeats cause.toString(): use the cause's message
            if (m != null && m.length() > 0 && (cause == null || cause == c || !m.equals(cause.toString())))
                return m;
            if (cause == c)
                break;
        }
        return t.getClass().getSimpleName();
    }

    /**
     * A full description of t for error texts: its message followed by the messages of its causes
     * that it does not already contain, e.g. "Cannot connect (Connection refused)".
     */
    public static String describe(Throwable t) {
        if (t == null)
            return "";
        StringBuilder sb = new StringBuilder(messageOf(t));
        for (Throwable c = t.getCause(); c != null && c != t; c = c.getCause()) {
            String m = c.getMessage();
            if (m != null && m.length() > 0 && sb.indexOf(m) < 0)
                sb.append(" (").append(m).append(')');
            if (c.getCause() == c)
                break;
        }
        return sb.toString();
    }
}
