package RenvaLin;

/**
 * The row or the column part of a cell reference: an absolute 0-based index ($B, $2),
 * an offset from the formula's own cell (B, 2, R[1], C[-1]), or ANY for the part a whole
 * column (A:A) or whole row (1:1) reference leaves out.
 */
class CellRefPart {
    public static final CellRefPart ANY = new CellRefPart(-1, false);

    private int value;
    private boolean relative;

    public CellRefPart(int value, boolean relative) {
        this.value = value;
        this.relative = relative;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public boolean isRelative() {
        return relative;
    }

    /** The 0-based index this part points at for a formula in row/column base; -1 for ANY. */
    public int resolve(int base) {
        if (this == ANY) {
            return -1;
        }
        return relative ? value + base : value;
    }

    public CellRefPart copy() {
        return this == ANY ? ANY : new CellRefPart(value, relative);
    }

    /** Two corners of a range must both give, or both leave out, the part. */
    public static boolean isCompatible(CellRefPart a, CellRefPart b) {
        return (a == ANY) == (b == ANY);
    }

    /**
     * Of the two corners' parts, the one pointing at the lower index for a formula in
     * row/column base. readMode tells whether the formula is shown in R1C1 form; the
     * order does not depend on it, as both forms point at the same cells.
     */
    public static CellRefPart firstOf(CellRefPart a, CellRefPart b, int base, boolean readMode) {
        if (a == ANY || b == ANY) {
            return a;
        }
        return b.resolve(base) < a.resolve(base) ? b : a;
    }
}
