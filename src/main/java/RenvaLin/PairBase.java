package RenvaLin;

/** Two values and the kind of pair they make (0 plain, 2 value pair, 3 typed key/value pair). */
public class PairBase {
    private final Object first;
    private final Object last;
    private int type;

    public PairBase(Object first, Object last) {
        this(first, last, 0);
    }

    public PairBase(Object first, Object last, int type) {
        this.first = first;
        this.last = last;
        this.type = type;
    }

    public Object getFirst() {
        return first;
    }

    public Object getLast() {
        return last;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof PairBase))
            return false;
        PairBase p = (PairBase) o;
        return type == p.type && java.util.Objects.equals(first, p.first) && java.util.Objects.equals(last, p.last);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(first, last, type);
    }

    @Override
    public String toString() {
        return "(" + first + ", " + last + ")";
    }
}
