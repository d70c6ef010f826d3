package RenvaLin;

/**
 * What the formula engine (SpreadSheet) needs of the workbook: its sheets by index and name, the values
 * of the cells, and where to put the results of calculated cells.
 */
public interface WorkbookContext {
    /** Name of the sheet with the index, or null when there is none. */
    String getSheetName(int sheetIndex);

    /** Index of the named sheet (case-insensitive), or -1. */
    int indexOfSheet(String sheetName);

    /** The value of a cell for a formula: Double, Boolean, String or null when empty. */
    Object getValue(int sheet, int row, int col);

    /** The last row of the sheet's used range, which a whole-column reference (A:A) spans; -1 when there is no sheet. */
    int getLastRow(int sheet);

    /** The last column of the sheet's used range, which a whole-row reference (1:1) spans; -1 when there is no sheet. */
    int getLastColumn(int sheet);

    /** Stores the text of a calculated cell. */
    void setCellText(int sheet, int row, int col, String text);

    /** Stores the type of a calculated cell: 1 number, 2 boolean, 3 error, 4 string. */
    void setCellType(int sheet, int row, int col, int type);
}
