package RenvaLin;

import java.util.Hashtable;

/**
 * An .xlsx file read by the streaming reader, kept open for a connection by ExcelCache: the parsed
 * workbook parts (sheets, defined names, tables, shared strings, styles) are read once and shared
 * by the RowReaders of its sheets. A sheet is named alone or with a range ("Sheet1#A1:D20").
 */
class WorkbookReader {
    private final String fileName;
    private final boolean oleDbCompatible;
    private QueryParts parts;
    private final Hashtable<String, WorkBookRange> sheetRanges = new Hashtable<String, WorkBookRange>();

    public WorkbookReader(String fileName, boolean oleDbCompatible) {
        this.fileName = fileName;
        this.oleDbCompatible = oleDbCompatible;
    }

    public String getFileName() {
        return fileName;
    }

    /** A reader of the file that reuses the parts parsed before. */
    XlsxSheetReader newSheetReader() throws Exception {
        synchronized (this) {
            XlsxSheetReader reader = parts == null ? new XlsxSheetReader(fileName, oleDbCompatible)
                    : new XlsxSheetReader(fileName, parts, oleDbCompatible);
            parts = reader.getQueryParts();
            return reader;
        }
    }

    /** The &lt;dimension&gt; of the sheet ("A1:D20"), or null when the sheet has none or does not exist. */
    public String getDimension(String sheet) throws ProviderException {
        final int[][] found = new int[1][];
        XlsxSheetReader reader = null;
        try {
            reader = newSheetReader();
            String name = sheetOf(sheet);
            if (StringUtil.isEmpty(reader.getQueryParts().workbook.getSheetRelId(name))) return null;
            reader.readSheet(name, new RowCallback() {
                public void onRow(Object[] row) {
                }

                public void setArrayMode(boolean arrayMode) {
                }

                public void setColumnType(int column, int type) {
                }

                public void setDimension(int firstRow, int lastColumn, int lastRow, int firstColumn) {
                    found[0] = new int[] { firstRow, lastColumn, lastRow, firstColumn };
                }
            });
        } catch (ProviderException e) {
            throw e;
        } catch (Exception e) {
            throw new ProviderException("FastGet", StringUtil.getMessage(e), e);
        } finally {
            if (reader != null) reader.close();
        }
        if (found[0] == null) return null;
        int[] d = found[0];
        return RangeHelper.columnName(d[3]) + d[0] + ":" + RangeHelper.columnName(d[1]) + d[2];
    }

    /**
     * The sheet and range ("Sheet1#B1:B3") of a defined name or a table, or null when the name is
     * neither.
     */
    public String resolveCustomName(String name) throws Exception {
        if (StringUtil.isEmpty(name) || name.indexOf('#') >= 0) return null;
        XlsxSheetReader reader = newSheetReader();
        try {
            if (!StringUtil.isEmpty(reader.getQueryParts().workbook.getSheetRelId(name))) return null;
            String reference = reader.getQueryParts().workbook.lookupDefinedName(name);
            if (reference == null) {
                reader.close();
                reader = new XlsxSheetReader(fileName, true, true);
                reference = reader.getTableNames().get(name);
            }
            if (reference == null) return null;
            int bang = reference.lastIndexOf('!');
            if (bang <= 0) return null;
            return CellRefUtil.normalizeSheetName(reference.substring(0, bang)) + "#"
                    + StringUtil.replace(reference.substring(bang + 1), "$", "");
        } finally {
            reader.close();
        }
    }

    /** The rows of the sheet (or "sheet#range"). */
    public RowReader readRows(String queryId, String sheet, int limit, int top, String dimension, Settings settings) {
        return new RowReader(this, sheetOf(sheet), rangeOf(sheet), limit, top, dimension, settings);
    }

    /** The rows of the sheet (or "sheet#range") as the options say. */
    public RowReader openSheet(String sheet, ReadOptions options) {
        ReadOptions o = options == null ? new ReadOptions() : options;
        return new RowReader(this, sheetOf(sheet), rangeOf(sheet), -1, o.skipTop, o.dimension, o.flags);
    }

    /** Keeps later reads of the sheet to the range. */
    public void setSheetRange(String sheet, WorkBookRange range) {
        if (range == null) sheetRanges.remove(StringUtil.normalize(sheetOf(sheet)));
        else sheetRanges.put(StringUtil.normalize(sheetOf(sheet)), range);
    }

    /** Forgets the parsed parts; the next read parses the file again. */
    public void close() {
        synchronized (this) {
            parts = null;
            closeCells();
        }
    }

    // ---- reading cell by cell (ExcelDocReader)

    private XlsxSheetReader cellSource;
    private final java.util.List<Object[]> cellRows = new java.util.ArrayList<Object[]>();
    private String cellDimension;
    private int cellRow = -1;
    private int cellColumn = -1;

    /** Opens the workbook of a stream for reading cell by cell. */
    public void open(java.io.InputStream stream) throws ProviderException {
        try {
            closeCells();
            cellSource = new XlsxSheetReader(stream, oleDbCompatible);
        } catch (Exception e) {
            throw new ProviderException("ExcelException", StringUtil.getMessage(e), e);
        }
    }

    /** Opens the workbook file for reading cell by cell. */
    public void openFile(String path) throws ProviderException {
        try {
            closeCells();
            cellSource = new XlsxSheetReader(StringUtil.isEmpty(path) ? fileName : path, oleDbCompatible);
        } catch (Exception e) {
            throw new ProviderException("ExcelException", StringUtil.getMessage(e), e);
        }
    }

    private void closeCells() {
        if (cellSource != null) cellSource.close();
        cellSource = null;
        cellRows.clear();
    }

    /**
     * A property of the workbook open for reading cells: NamedRange=name (the reference of a
     * defined name), Dimension (of the selected sheet) or Use1904 (whether dates count from 1904).
     */
    public String getProperty(String name) {
        if (cellSource == null || name == null) return null;
        if (name.startsWith("NamedRange=")) {
            try {
                return cellSource.getQueryParts().workbook.lookupDefinedName(name.substring("NamedRange=".length()));
            } catch (Exception e) {
                return null;
            }
        }
        if (name.equalsIgnoreCase("Dimension")) return cellDimension;
        if (name.equalsIgnoreCase("Use1904")) return String.valueOf(cellSource.getQueryParts().workbook.isDate1904());
        return null;
    }

    /** Reads the rows of the sheet; the cell cursor stands before its first cell. */
    public void selectSheet(String sheet) {
        cellRows.clear();
        cellDimension = null;
        cellRow = 0;
        cellColumn = -1;
        try {
            cellSource.readSheet(sheetOf(sheet), new RowCallback() {
                public void onRow(Object[] row) {
                    cellRows.add(row);
                }

                public void setArrayMode(boolean arrayMode) {
                }

                public void setColumnType(int column, int type) {
                }

                public void setDimension(int firstRow, int lastColumn, int lastRow, int firstColumn) {
                    cellDimension = RangeHelper.columnName(firstColumn) + firstRow + ":" + RangeHelper.columnName(lastColumn) + lastRow;
                }
            });
            while (cellSource.hasNext()) {
            }
        } catch (Exception e) {
            throw new ExcelException(e);
        }
    }

    /** Moves the cell cursor to the next cell that holds a value; false after the last. */
    public boolean hasNext() {
        while (cellRow < cellRows.size()) {
            Object[] r = cellRows.get(cellRow);
            for (int c = cellColumn + 2; c < r.length; c++) {
                if (r[c] != null) {
                    cellColumn = c - 1;
                    return true;
                }
            }
            cellRow++;
            cellColumn = -1;
        }
        return false;
    }

    /** The row of the cell under the cursor (0 for the sheet's first row). */
    public int getRow() {
        return cellRow < cellRows.size() ? ((Number) cellRows.get(cellRow)[0]).intValue() - 1 : Integer.MAX_VALUE;
    }

    /** The column of the cell under the cursor (0 for column A). */
    public int getColumn() {
        return cellColumn;
    }

    private Object cell(int column) {
        if (cellRow >= cellRows.size() || column < 0) return null;
        Object[] r = cellRows.get(cellRow);
        return column + 1 < r.length ? r[column + 1] : null;
    }

    /** The value of the cell under the cursor as stored (numbers and dates as their serial text). */
    public String getRawValue() {
        Object v = cell(cellColumn);
        if (v instanceof java.util.Date) {
            boolean base1904 = StringUtil.toBoolean(getProperty("Use1904"), false);
            java.time.LocalDateTime t = new java.sql.Timestamp(((java.util.Date) v).getTime()).toLocalDateTime();
            java.time.LocalDateTime epoch = base1904 ? java.time.LocalDateTime.of(1904, 1, 1, 0, 0) : java.time.LocalDateTime.of(1899, 12, 30, 0, 0);
            double serial = java.time.Duration.between(epoch, t).toMillis() / 86400000.0;
            return StringUtil.formatNumber(serial);
        }
        return v == null ? null : v.toString();
    }

    /** The text of the cell under the cursor. */
    public String getRawText() {
        Object v = cell(cellColumn);
        return v == null ? null : new Converter().asString(v, null);
    }

    /** The type (its name in the sheet's xml: n, b, date, s) of the cell under the cursor. */
    public String currentValue() {
        return valueAt(cellColumn);
    }

    /** The type of the cell of the column in the cursor's row. */
    public String valueAt(int column) {
        Object v = cell(column);
        if (v instanceof Number) return "n";
        if (v instanceof Boolean) return "b";
        if (v instanceof java.util.Date) return "date";
        return v == null ? null : "s";
    }

    private static String sheetOf(String sheet) {
        int pos = sheet == null ? -1 : sheet.lastIndexOf('#');
        return pos < 0 ? sheet : sheet.substring(0, pos);
    }

    private WorkBookRange rangeOf(String sheet) {
        int pos = sheet == null ? -1 : sheet.lastIndexOf('#');
        if (pos < 0) return sheetRanges.get(StringUtil.normalize(String.valueOf(sheet)));
        String ref = StringUtil.replace(sheet.substring(pos + 1), "$", "");
        int colon = ref.indexOf(':');
        String first = colon < 0 ? ref : ref.substring(0, colon);
        String last = colon < 0 ? ref : ref.substring(colon + 1);
        int firstRow = rowOf(first, 1);
        int lastRow = rowOf(last, -1);
        int firstColumn = CellRefUtil.parseColumn(first);
        int lastColumn = CellRefUtil.parseColumn(last);
        return new WorkBookRange(firstRow, lastRow, firstColumn == 0 ? 1 : firstColumn, lastColumn == 0 ? CellRefUtil.MAX_COLUMNS : lastColumn);
    }

    private static int rowOf(String cell, int none) {
        int i = 0;
        while (i < cell.length() && !Character.isDigit(cell.charAt(i))) i++;
        return i < cell.length() ? StringUtil.toInt(cell.substring(i), none) : none;
    }
}
