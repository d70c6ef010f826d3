package RenvaLin;

/**
 * A text to look up: compares with texts, ignoring case, not with other types.
 */
class StringValue extends Value {
    private String value;

    public StringValue(String value, boolean nullable) {
        super(nullable);
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /** -1, 0 or 1 as this text sorts before, equal to or after obj; -2 when obj is no text. */
    @Override
    public int compareTo(Object obj) {
        if (!(obj instanceof String)) {
            return -2;
        }
        return Integer.signum(value.compareToIgnoreCase((String) obj));
    }
}
