package RenvaLin;

/**
 * A value that can be changed and copied; a subclass decides how its own value is put back
 * (applyValue) and how it is copied.
 */
public abstract class ValueHolder {
    private Object value;

    protected ValueHolder(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    /** Puts the holder's own value back in place of any value set since. */
    protected abstract void applyValue();

    public abstract ValueHolder copy();
}
