package RenvaLin;

/**
 * A range that a reader of a sheet keeps to: rows and columns from 1, lastRow
 * -1 for all the rows from firstRow on.
 */
public class WorkBookRange {
  public final int firstRow;
  public final int lastRow;
  public final int firstColumn;
  public final int lastColumn;

  public WorkBookRange(int firstRow, int lastRow, int firstColumn, int lastColumn) {
    this.firstRow = firstRow;
    this.lastRow = lastRow;
    this.firstColumn = firstColumn;
    this.lastColumn = lastColumn;
  }

  /** The range as an A1 reference, "B1:D20", or "B1:D" without a last row. */
  @Override
  public String toString() {
    return RangeHelper.columnName(firstColumn) + firstRow + ":" + RangeHelper.columnName(lastColumn)
        + (lastRow == -1 ? "" : String.valueOf(lastRow));
  }
}
