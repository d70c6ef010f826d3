/*
 * Holds one command-line option's definition and parse result: its names, help text, value
 * placeholder, required and value-optional flags, allowed occurrences, whether it was seen, and
 * the values collected.
 */
package RenvaLin;

import java.util.Vector;

public class ParsedArgument {
    private String primaryName;
    private String alternateName;
    private String valueName = "arg";
    private String helpText;
    private boolean present = false;
    private boolean required;
    private boolean valueOptional;
    /**
     * Both constructors overwrite this initial -1.
     */
    private int occurrences = -1;
    private Vector<String> values = new Vector<String>();

    /**
     * Uses 1 occurrence, which isRepeatable already reports as repeatable; only a count of zero or
     * less set through setOccurrences makes the option non-repeatable.
     */
    ParsedArgument(String primaryName, String helpText) {
        this(primaryName, null, 1, helpText);
    }

    ParsedArgument(String primaryName, String alternateName, int occurrences, String helpText) {
        this.primaryName = primaryName;
        this.alternateName = alternateName;
        this.occurrences = occurrences;
        this.helpText = helpText;
    }

    public void addValue(String value) {
        values.add(value);
    }

    public void clearValues() {
        values.clear();
    }

    public boolean isPresent() {
        return present;
    }

    /**
     * Falls back to the alternate name when there is no primary name.
     */
    public String getDisplayName() {
        if(primaryName == null)
            return alternateName;
        return primaryName;
    }

    public String getValueName() {
        return valueName;
    }

    public String getPrimaryName() {
        return primaryName;
    }

    public String getAlternateName() {
        return alternateName;
    }

    public Vector<String> getValues() {
        // Returns the internal Vector itself, so changes made by the caller show in later reads.
        return values;
    }

    public String getHelpText() {
        return helpText;
    }

    public boolean isRepeatable() {
        return occurrences > 0;
    }

    /**
     * The default placeholder arg counts; a null or empty name given to setValueName does not.
     */
    public boolean hasValueName() {
        return valueName != null && valueName.length() > 0;
    }

    public boolean hasAlternateName() {
        return alternateName != null;
    }

    public boolean isRequired() {
        return required;
    }

    public void setAlternateName(String alternateName) {
        this.alternateName = alternateName;
    }

    public void setPresent(boolean present) {
        this.present = present;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    /** Whether the argument may be given without its value. */
    public boolean isValueOptional() {
        return valueOptional;
    }

    public void setValueOptional(boolean valueOptional) {
        this.valueOptional = valueOptional;
    }

    public void setOccurrences(int occurrences) {
        this.occurrences = occurrences;
    }

    public void setValueName(String valueName) {
        this.valueName = valueName;
    }
}
