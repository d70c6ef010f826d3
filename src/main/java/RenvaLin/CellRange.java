package RenvaLin;

/**
 * A rectangle of cells, 0-based and inclusive. type: 0 = cells, 1 = whole columns, 2 = whole rows,
 * 3 = the whole sheet. A bound that an address leaves open (the rows of "A:C") is -1.
 */
public class CellRange {
    public static final CellRange EMPTY = new CellRange(-1, -1, -1, -1);

    public int firstRow;
    public int firstColumn;
    public int lastRow;
    public int lastColumn;
    public int type = 0;

    public CellRange(int row, int column) {
        this(row, column, row, column);
    }

    public CellRange(int firstRow, int firstColumn, int lastRow, int lastColumn) {
        this(firstRow, firstColumn, lastRow, lastColumn, 0);
    }

    public CellRange(int firstRow, int firstColumn, int lastRow, int lastColumn, int type) {
        this.firstRow = firstRow;
        this.firstColumn = firstColumn;
        this.lastRow = lastRow;
        this.lastColumn = lastColumn;
        this.type = type;
    }

    public CellRange copy() {
        return new CellRange(firstRow, firstColumn, lastRow, lastColumn, type);
    }

    public boolean isEmpty() {
        return firstRow < 0 && firstColumn < 0 && lastRow < 0 && lastColumn < 0;
    }

    public boolean isSingleCell() {
        return firstRow == lastRow && firstColumn == lastColumn;
    }

    public int getRowCount() {
        return lastRow - firstRow + 1;
    }

    public int getColumnCount() {
        return lastColumn - firstColumn + 1;
    }

    /**
     * The A1 address: "B2", "B2:D5", "B:D" for whole columns, "2:5" for whole rows, "" when empty.
     */
    public String getAddress() {
        if (isEmpty())
            return "";
        if (type == 1)
            return columnName(firstColumn) + ":" + columnName(lastColumn);
        if (type == 2)
            return (firstRow + 1) + ":" + (lastRow + 1);
        String first = cellName(firstRow, firstColumn);
        if (isSingleCell())
            return first;
        return first + ":" + cellName(lastRow, lastColumn);
    }

    public String toString() {
        return getAddress();
    }

    public boolean equals(Object other) {
        if (!(other instanceof CellRange))
            return false;
        CellRange r = (CellRange) other;
        return r.firstRow == firstRow && r.firstColumn == firstColumn && r.lastRow == lastRow && r.lastColumn == lastColumn && r.type == type;
    }

    public int hashCode() {
        return ((firstRow * 31 + firstColumn) * 31 + lastRow) * 31 + lastColumn;
    }

    public static CellRange parse(String address) {
        CellRange range = new CellRange(-1, -1, -1, -1);
        parse(address, range);
        return range;
    }

    /**
     * Reads an A1 address ("$A$1:$C$9", "Sheet1!A1:C9", "A:C", "2:5", "A2:C") into the range.
     */
    public static void parse(String address, CellRange range) {
        range.firstRow = range.firstColumn = range.lastRow = range.lastColumn = -1;
        range.type = 0;
        if (address == null)
            return;
        String text = address.trim();
        int bang = text.lastIndexOf('!');
        if (bang >= 0)
            text = text.substring(bang + 1);
        text = text.replace("$", "");
        if (text.length() == 0)
            return;
        int colon = text.indexOf(':');
        String first = colon < 0 ? text : text.substring(0, colon);
        String last = colon < 0 ? text : text.substring(colon + 1);
        int[] a = parseCell(first, address);
        int[] b = parseCell(last, address);
        range.firstRow = a[0];
        range.firstColumn = a[1];
        range.lastRow = b[0];
        range.lastColumn = b[1];
        if (a[0] < 0 && b[0] < 0 && a[1] >= 0)
            range.type = 1;
        else if (a[1] < 0 && b[1] < 0 && a[0] >= 0)
            range.type = 2;
        if (range.lastRow >= 0 && range.firstRow > range.lastRow) {
            int t = range.firstRow;
            range.firstRow = range.lastRow;
            range.lastRow = t;
        }
        if (range.lastColumn >= 0 && range.firstColumn > range.lastColumn) {
            int t = range.firstColumn;
            range.firstColumn = range.lastColumn;
            range.lastColumn = t;
        }
    }

    /** {row, column} of a cell name; a part that is left out is -1. */
    private static int[] parseCell(String cell, String address) {
        int i = 0;
        int column = 0;
        while (i < cell.length() && Character.isLetter(cell.charAt(i))) {
            column = column * 26 + (Character.toUpperCase(cell.charAt(i)) - 'A' + 1);
            i++;
        }
        int row = 0;
        int digits = 0;
        while (i < cell.length() && Character.isDigit(cell.charAt(i))) {
            row = row * 10 + (cell.charAt(i) - '0');
            i++;
            digits++;
        }
        if (i != cell.length() || (i == 0) || (digits > 0 && row == 0) || column > 16384 || row > 1048576)
            throw new ExcelException(509, "Invalid range address: " + address);
        return new int[] { digits == 0 ? -1 : row - 1, column == 0 ? -1 : column - 1 };
    }

    public static String columnName(int column) {
        return ExcelValues.indexToColumnName(column);
    }

    public static String cellName(int row, int column) {
        return (column >= 0 ? columnName(column) : "") + (row >= 0 ? String.valueOf(row + 1) : "");
    }
}
