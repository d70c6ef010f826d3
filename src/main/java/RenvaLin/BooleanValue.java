package RenvaLin;

/**
 * A logical value to look up: compares with logical values only (FALSE before TRUE).
 */
class BooleanValue extends Value {
    private boolean value;

    public BooleanValue(boolean value, boolean nullable) {
        super(nullable);
        this.value = value;
    }

    public boolean getValue() {
        return value;
    }

    /** -1, 0 or 1 as this value is below, equal to or above obj; -2 when obj is no logical value. */
    @Override
    public int compareTo(Object obj) {
        if (!(obj instanceof Boolean)) {
            return -2;
        }
        return Integer.signum(Boolean.compare(value, ((Boolean) obj).booleanValue()));
    }
}
