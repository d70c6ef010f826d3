package RenvaLin;

import java.sql.Types;
import java.util.Hashtable;
import java.util.LinkedList;

/**
 * Reads the rows of one worksheet of an .xlsx file, streaming: open() starts the sheet, each
 * next() moves to the next row, whose values getValues() gives ([0] the 1-based row number,
 * [n] column n). A range keeps the rows from its first to its last row; top skips rows at the
 * start, limit (-1 for all) ends the reading.
 */
class RowReader implements RowCallback {
    private final WorkbookReader workbook;
    private final String sheetName;
    private final WorkBookRange range;
    private final int limit;
    private int top;
    private final int initialTop;
    private final String dimension;
    private final Settings settings;
    private XlsxSheetReader reader;
    private final LinkedList<Object[]> rows = new LinkedList<Object[]>();
    private Object[] current;
    private int width = 0;
    private int[] dimensionBounds;
    private final Hashtable<Integer, Integer> columnTypes = new Hashtable<Integer, Integer>();
    private int count = 0;
    private boolean done = false;

    public RowReader(WorkbookReader workbook, String sheetName, WorkBookRange range, int limit, int top,
            String dimension, Settings settings) {
        this.workbook = workbook;
        this.sheetName = sheetName;
        this.range = range;
        this.limit = limit;
        this.top = top;
        this.initialTop = top;
        this.dimension = dimension;
        this.settings = settings;
    }

    /** Opens the workbook and starts reading the sheet. */
    public void open() throws Exception {
        close();
        reader = workbook.newSheetReader();
        if (settings != null) reader.setSettings(settings);
        if (!StringUtil.isEmpty(dimension)) reader.setDimensionRef(dimension);
        done = false;
        top = initialTop;
        count = 0;
        reader.readSheet(sheetName, this);
    }

    /** Moves to the next row; false at the end of the sheet, the range or the limit. */
    public boolean next() throws Exception {
        current = null;
        while (!done) {
            while (rows.isEmpty() && reader != null && reader.hasNext()) {
            }
            if (rows.isEmpty()) {
                done = true;
                break;
            }
            Object[] row = rows.removeFirst();
            int rowNumber = (Integer) row[0];
            if (range != null && rowNumber < range.firstRow) continue;
            if (range != null && range.lastRow != -1 && rowNumber > range.lastRow) {
                done = true;
                break;
            }
            if (top > 0) {
                top--;
                continue;
            }
            if (limit != -1 && count >= limit) {
                done = true;
                break;
            }
            count++;
            current = pad(row);
            return true;
        }
        return false;
    }

    /** The values of the current row. */
    public Object[] getValues() {
        return current;
    }

    /**
     * The cells that hold data, as far as known once the sheet is open: the range the sheet is
     * read with, else its dimension; null when neither is known.
     */
    public DataRange getDataRange() {
        if (range != null) {
            return new DataRange(range.firstColumn, range.lastColumn == CellRefUtil.MAX_COLUMNS && dimensionBounds != null
                    ? dimensionBounds[1] : range.lastColumn, range.firstRow, range.lastRow == -1 ? 0 : range.lastRow);
        }
        if (dimensionBounds != null && CellUtil.isValid(new Dimension(dimensionBounds[0], dimensionBounds[1], dimensionBounds[2], dimensionBounds[3]))) {
            return new DataRange(dimensionBounds[3], dimensionBounds[1], dimensionBounds[0], dimensionBounds[2]);
        }
        return null;
    }

    /**
     * The columns of the rows: [0] the row number (RowId), [n] column n named by its letter, typed
     * by the style of the column (VARCHAR when it has none).
     */
    public ColumnInfo[] getColumnTypes() {
        int columns = width;
        if (dimensionBounds != null) columns = Math.max(columns, dimensionBounds[1] + 1);
        for (Integer column : columnTypes.keySet()) columns = Math.max(columns, column + 1);
        ColumnInfo[] infos = new ColumnInfo[Math.max(columns, 1)];
        infos[0] = new ColumnInfo(0, null, null, sheetName, "RowId", Types.INTEGER, 0, 4, 10, 0, true, false,
                false, false, true, false, false, "RowId", null, null);
        for (int i = 1; i < infos.length; i++) {
            Integer type = columnTypes.get(i);
            String letter = RangeHelper.columnName(i);
            infos[i] = new ColumnInfo(i, null, null, sheetName, letter, type == null || type < 0 ? Types.VARCHAR : type,
                    0, 2000, 0, 0, false, false, false, true, false, false, false, letter, null, null);
        }
        return infos;
    }

    /** The first row read: the first row of the range, or 1. */
    public RowInfo getFirstRow() {
        return new RowInfo(range != null ? range.firstRow : 1);
    }

    public void close() {
        if (reader != null) reader.close();
        reader = null;
        rows.clear();
    }

    @Override
    public void onRow(Object[] row) {
        rows.add(row);
    }

    @Override
    public void setArrayMode(boolean arrayMode) {
    }

    @Override
    public void setColumnType(int column, int type) {
        columnTypes.put(column, type);
    }

    @Override
    public void setDimension(int firstRow, int lastColumn, int lastRow, int firstColumn) {
        width = Math.max(width, lastColumn + 1);
        dimensionBounds = new int[] { firstRow, lastColumn, lastRow, firstColumn };
    }

    /** The row at least as wide as the sheet's dimension and the rows before it. */
    private Object[] pad(Object[] row) {
        if (range != null && range.lastColumn > 0) width = Math.max(width, range.lastColumn + 1);
        width = Math.max(width, row.length);
        if (row.length == width) return row;
        Object[] padded = new Object[width];
        System.arraycopy(row, 0, padded, 0, row.length);
        return padded;
    }
}
