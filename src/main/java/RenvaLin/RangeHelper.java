package RenvaLin;

/**
 * Helpers for the ranges of a sheet read without a stored dimension.
 */
public class RangeHelper {
  /** The letters of a column counted from 1: 1 = A, 27 = AA. */
  public static String columnName(int column) {
    return ExcelValues.indexToColumnName(column - 1);
  }

  /** Whether the range has known bounds, so its columns need not be found by reading rows. */
  public static boolean isFixedRange(DataRange range) {
    return range != null && range.lastColumn >= range.firstColumn && range.firstColumn > 0 && range.maxRow > 0;
  }

  /** The range to keep to from now on; an unknown last row reads to the end of the sheet. */
  public static WorkBookRange toFixedRange(DataRange range) {
    return new WorkBookRange(Math.max(range.minRow, 1), range.maxRow > 0 ? range.maxRow : -1,
        Math.max(range.firstColumn, 1), Math.max(range.lastColumn, range.firstColumn));
  }
}
