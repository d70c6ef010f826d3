package RenvaLin;

/**
 * Base of the resettable components of the XML code (XML signature state, canonicalization pipes and
 * processors): reset() brings a component back to its start state and an optional LogWriter receives
 * its log lines.
 */
abstract class Base {
    /** The settings the component was created with (XmlWriter2: parse and save settings). */
    protected Object parseSettings;
    protected Object saveSettings;
    private LogWriter logger;
    private boolean logging;

    protected Base() {
    }

    protected Base(Object parseSettings, Object saveSettings) {
        this.parseSettings = parseSettings;
        this.saveSettings = saveSettings;
    }

    /** Sets the component up: the start state of reset(). */
    protected void init() {
        reset();
    }

    /** Brings the component back to its start state. */
    public void reset() {
    }

    public LogWriter getLogger() {
        return logger;
    }

    public void setLogger(LogWriter logger) {
        this.logger = logger;
        this.logging = logger != null;
    }

    /** Whether log lines are written (needs a logger). */
    public void setLogging(boolean logging) {
        this.logging = logging;
    }

    public boolean isLogging() {
        return logging && logger != null;
    }

    /** Writes a line to the logger, if any. */
    protected void log(String message) {
        if (logger != null)
            logger.write(LogWriter.DEFAULT_VERBOSITY, "[XML]", message);
    }

    /** The pattern with {0}, {1}... replaced by the arguments. */
    protected static String formatMessage(String pattern, Object... args) {
        String s = pattern == null ? "" : pattern;
        for (int i = 0; args != null && i < args.length; i++)
            s = s.replace("{" + i + "}", String.valueOf(args[i]));
        return s;
    }
}
