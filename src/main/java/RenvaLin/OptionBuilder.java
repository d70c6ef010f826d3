/*
 * Fluent builder that collects the settings of one ParsedArgument. build copies them into a new
 * ParsedArgument and then resets every field to its default, so the same builder can serve the
 * next option.
 */
package RenvaLin;

public class OptionBuilder {
    private String longOpt;
    private String description;
    private String argName = "arg";
    private boolean required;
    /**
     * Stays -1 until hasArg or hasOptionalArg sets it to 1.
     */
    private int numberOfArgs = -1;
    private boolean optionalArg;

    private void reset() {
        description = null;
        argName = "arg";
        longOpt = null;
        required = false;
        numberOfArgs = -1;
        optionalArg = false;
    }

    public OptionBuilder longOpt(String longOpt) {
        this.longOpt = longOpt;
        return this;
    }

    public OptionBuilder hasArg() {
        numberOfArgs = 1;
        return this;
    }

    public OptionBuilder argName(String argName) {
        this.argName = argName;
        return this;
    }

    public OptionBuilder hasOptionalArg() {
        this.numberOfArgs = 1;
        this.optionalArg = true;
        return this;
    }

    public OptionBuilder description(String description) {
        this.description = description;
        return this;
    }

    /**
     * Requires a long name and builds with no short name.
     */
    public ParsedArgument create() throws ProviderException {
        if (longOpt == null) {
            throw new ProviderException("OptionBuilder", ParserMessages.MISSING_LONG_OPTION);
        }
        return build(null);
    }

    public ParsedArgument build(String option) throws ProviderException {
        ParsedArgument parsed = null;
        // This check runs before the try, so a failure here keeps the current settings instead of
        // resetting them.
        if (StringUtil.isEmpty(option) && StringUtil.isEmpty(longOpt)) {
            throw new ProviderException("OptionBuilder", ParserMessages.MISSING_NAME);
        }
        try {
            parsed = new ParsedArgument(option, description);
            parsed.setAlternateName(longOpt);
            parsed.setRequired(required);
            parsed.setValueOptional(optionalArg);
            parsed.setOccurrences(numberOfArgs);
            parsed.setValueName(argName);
        } finally {
            reset();
        }

        return parsed;
    }
}
