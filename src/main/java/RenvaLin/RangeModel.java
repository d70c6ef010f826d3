package RenvaLin;

import java.util.ArrayList;
import java.util.List;

/**
 * The areas of a workbook a query reads: each area names a sheet and the rectangular ranges of it
 * (rows and columns from 0, -1 for an open end).
 */
class RangeModel {
  private final List<Area> areas = new ArrayList<Area>();

  public List<Area> getAreas() {
    return areas;
  }

  public Area addArea(String sheet) {
    Area a = new Area(sheet);
    areas.add(a);
    return a;
  }

  /** A sheet and the ranges of it. */
  static class Area {
    private final String sheet;
    private final List<Range> ranges = new ArrayList<Range>();

    Area(String sheet) {
      this.sheet = sheet;
    }

    public String getSheet() {
      return sheet;
    }

    public List<Range> getRanges() {
      return ranges;
    }

    public Range addRange(int firstRow, int firstColumn, int lastRow, int lastColumn) {
      Range r = new Range(firstRow, firstColumn, lastRow, lastColumn);
      ranges.add(r);
      return r;
    }

    /** A rectangle of cells. */
    static class Range {
      public final int firstRow;
      public final int firstColumn;
      public final int lastRow;
      public final int lastColumn;

      Range(int firstRow, int firstColumn, int lastRow, int lastColumn) {
        this.firstRow = firstRow;
        this.firstColumn = firstColumn;
        this.lastRow = lastRow;
        this.lastColumn = lastColumn;
      }

      public boolean contains(int row, int column) {
        return row >= firstRow && (lastRow < 0 || row <= lastRow) && column >= firstColumn
            && (lastColumn < 0 || column <= lastColumn);
      }

      @Override
      public String toString() {
        return ExcelValues.indexToColumnName(firstColumn) + (firstRow + 1) + ":"
            + (lastColumn < 0 ? "" : ExcelValues.indexToColumnName(lastColumn)) + (lastRow < 0 ? "" : String.valueOf(lastRow + 1));
      }
    }
  }
}
