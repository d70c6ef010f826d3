package RenvaLin;

/**
 * Base of the components that are set up through settings strings and report
 * events: XmlWriter, CmsProperties, PgpSecureMessage.
 * <p>
 * A subclass handles its own settings by overriding config(OptionSet) and
 * passing the ones it does not know to super.config; the fire* and report
 * methods are event hooks that do nothing unless a subclass forwards them to
 * its listener.
 */
public abstract class BaseWriter {
    /** The owner/runtime object the component was created with; handed on to helpers. */
    protected Object config;
    /** The blank line that ends a header block (a MIME part's headers before its body). */
    protected static final byte[] headerSeparator = { 13, 10, 13, 10 };
    private boolean escaping = true;

    protected BaseWriter(Object config) {
        this.config = config;
    }

    /**
     * Sets or reads a setting: "Name" returns the current value, "Name=Value" sets it
     * and returns "".
     */
    public String config(String setting) throws CompressionException {
        return config(new OptionSet(setting));
    }

    /**
     * Handles one setting; subclasses handle theirs and pass the rest here.
     */
    protected String config(OptionSet option) throws CompressionException {
        if (option.is("Escaping")) {
            if (option.isQuery())
                return "" + escaping;
            setEscaping(option.getBoolean());
            return "";
        }
        throw new CompressionException(202, "Unknown configuration setting \"" + option.getName() + "\".");
    }

    /**
     * Whether special characters in written text are escaped.
     */
    public void setEscaping(boolean allow) {
        this.escaping = allow;
    }

    public boolean isEscaping() {
        return escaping;
    }

    /** Length of the text, 0 for null. */
    protected static int lengthOf(String s) {
        return s == null ? 0 : s.length();
    }

    public void report(int event, String details) {
    }

    public void fireNamespace(String uri) {
    }

    public void fireAttribute(String k, String v) {
    }

    public void fireValue(String value) {
    }

    public void fireText(String text) {
    }

    public void fireComment(String comment, String[] s) {
    }

    public void fireEntityDeclaration(String entity, String type, String notation, boolean forParsing) {
    }

    public void fireEntity(String entity, String value, String notation, boolean forParsing) {
    }

    public void fireDoctype(String doctypeInfo) {
    }

    public void fireCharacters(String text) {
    }

    public void fireEntityValue(String entity, String value) {
    }

    public void fireData(String text) {
    }

    public void fireError(int code, String description) {
    }
}
