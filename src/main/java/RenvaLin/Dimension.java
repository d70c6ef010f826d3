package RenvaLin;

/**
 * The used range of a worksheet (its &lt;dimension ref&gt;), rows and columns 1-based.
 */
final class Dimension {
    public int firstRow;
    public int lastColumn;
    public int lastRow;
    public int firstColumn;

    public Dimension(int firstRow, int lastColumn, int lastRow, int firstColumn) {
        this.firstRow = firstRow;
        this.lastColumn = lastColumn;
        this.lastRow = lastRow;
        this.firstColumn = firstColumn;
    }
}
