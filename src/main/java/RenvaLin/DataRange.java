package RenvaLin;

/**
 * The cells of a sheet that hold data: first and last column (from 1) and
 * first and last row; maxRow 0 when the last row is not known.
 */
public class DataRange {
  public int firstColumn;
  public int lastColumn;
  public int minRow;
  public int maxRow;

  public DataRange(int firstColumn, int lastColumn, int minRow, int maxRow) {
    this.firstColumn = firstColumn;
    this.lastColumn = lastColumn;
    this.minRow = minRow;
    this.maxRow = maxRow;
  }
}
