package RenvaLin;

/**
 * A block of cells of one sheet in the formula engine: the sheet's index and the first and last
 * row and column (0-based). NONE stands for no range (a reference that does not resolve).
 */
final class CellRange2 {
    public static final CellRange2 NONE = new CellRange2(-1, -1, -1, -1, -1);

    private final int sheet;
    private final int firstRow;
    private final int firstColumn;
    private final int lastRow;
    private final int lastColumn;

    public CellRange2(int sheet, int firstRow, int firstColumn, int lastRow, int lastColumn) {
        this.sheet = sheet;
        this.firstRow = firstRow;
        this.firstColumn = firstColumn;
        this.lastRow = lastRow;
        this.lastColumn = lastColumn;
    }

    public int getSheet() {
        return sheet;
    }

    public int getFirstRow() {
        return firstRow;
    }

    public int getFirstColumn() {
        return firstColumn;
    }

    public int getLastRow() {
        return lastRow;
    }

    public int getLastColumn() {
        return lastColumn;
    }

    /** True if the cell of the sheet lies in the range. */
    public boolean contains(int sheet, int row, int column) {
        return this != NONE && sheet == this.sheet && row >= firstRow && row <= lastRow
                && column >= firstColumn && column <= lastColumn;
    }

    @Override
    public String toString() {
        return this == NONE ? "NONE" : ExcelUtils.toRangeAddress(firstRow, firstColumn, lastRow, lastColumn);
    }
}
