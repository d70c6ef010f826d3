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
            if (StringUtil.isEmpty(reader.getQueryParts().whereClause.getSheetRelId(name))) return null;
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
            if (!StringUtil.isEmpty(reader.getQueryParts().whereClause.getSheetRelId(name))) return null;
            String reference = reader.getQueryParts().whereClause.lookupDefinedName(name);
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
        }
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
