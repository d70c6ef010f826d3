/*
 * Keeps its own reference to the constructor value. copy builds from that value and then carries
 * over the current one, and applyValue puts the constructor value back.
 */
package RenvaLin;

class CloneableHolder extends ValueHolder {
    private Object value;

    public CloneableHolder(Object value) {
        super(value);
        this.value = value;
    }

    @Override
    public ValueHolder copy() {
        CloneableHolder two = new CloneableHolder(this.value);
        two.setValue(getValue());
        return two;
    }

    @Override
    protected void applyValue() {
        setValue(this.value);
    }
}
