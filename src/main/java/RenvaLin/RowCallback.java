package RenvaLin;

/**
 * Receives the rows of a worksheet read by XlsxSheetReader. Each row is an Object[] whose [0] is
 * the 1-based row number and [n] the value of column n (A = 1). In array mode every row has the
 * width of the sheet's dimension; otherwise a row ends at its last cell.
 */
interface RowCallback {
    void onRow(Object[] row);

    void setArrayMode(boolean arrayMode);

    /** The java.sql.Types type given by the style of a column (from &lt;cols&gt;). */
    void setColumnType(int column, int type);

    /** The sheet's dimension, in the order of Dimension's constructor. */
    void setDimension(int firstRow, int lastColumn, int lastRow, int firstColumn);
}
