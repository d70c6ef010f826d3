package RenvaLin;

import java.io.InputStream;
import java.sql.Time;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;

/**
 * Receives parse callbacks for one sheet at a time and hands each row to the RowCallback. Index 0
 * of a row holds its row number, and cells sit at their cellIndex.
 */
public final class XlsxSheetReader implements SheetWriter {
    private ExcelWriterSession session;
    private WorkbookParser workbook;
    private TableIndex[] tables;
    private SheetRels relations;
    private SharedStringsHandler sharedStrings;
    private SheetXmlHandler sheetHandler;
    private StylesParser styles;
    private RowCallback rowCallback;
    private Object[] rowValues;
    private Dimension dimension;
    private HashMap<String, Integer> formatTypes;
    private boolean date1904 = false;
    private Object lock = new Object();
    private int lastRowNumber;
    private Settings settings;
    private ArrayList<Object> rowList;
    /**
     * Validity state of the sheet dimension.
     */
    private RowState state = RowState.UNCHECK;
    /**
     * Indicates whether the dimension was taken from the sheet being read.
     */
    private boolean sheetDimension = false;
    private boolean arrayMode;
    /**
     * Indicates whether whitespace should be trimmed from the cell values.
     */
    private boolean trimWhitespace = false;

    /**
     * Creates an XlsxSheetReader object.
     *
     * @param trimWhitespace Boolean to indicate whether whitespace should be trimmed from cell
     *            values.
     */
    public XlsxSheetReader(String path, boolean trimWhitespace) throws Exception {
        this.trimWhitespace = trimWhitespace;
        this.session = new ExcelWriterSession(lock);
        this.session.open(path);
        // Parses every workbook part from scratch.
        this.init(null);
    }

    /**
     * Creates an XlsxSheetReader object.
     *
     * @param queryParts A QueryParts object.
     * @param trimWhitespace Boolean to indicate whether whitespace should be trimmed from cell
     *            values.
     */
    public XlsxSheetReader(String path, QueryParts queryParts, boolean trimWhitespace) throws Exception {
        this.trimWhitespace = trimWhitespace;
        this.session = new ExcelWriterSession(lock);
        this.session.open(path);
        // Parsed parts are reused, but the tables are not part of that reuse, so init builds them
        // again.
        this.init(queryParts);
    }

    /**
     * Creates an XlsxSheetReader object.
     *
     * @param initWorkbook A boolean to indicate whether workbook should be initiated.
     * @param initTables A boolean to indicate whether tables should be initiated.
     */
    public XlsxSheetReader(String path, boolean initWorkbook, boolean initTables) throws Exception {
        this.session = new ExcelWriterSession(lock);
        this.session.open(path);
        // In this mode relations, shared strings, styles and formatTypes stay null, and readSheet
        // and writeCell need them.
        if (initWorkbook) this.initTables(initTables);
        else this.init(null);
    }

    /**
     * Creates an XlsxSheetReader object.
     *
     * @param packageStream An InputStream to read data from.
     * @param trimWhitespace Boolean to indicate whether whitespace should be trimmed from cell
     *            values.
     */
    public XlsxSheetReader(InputStream packageStream, boolean trimWhitespace) throws Exception {
        this.trimWhitespace = trimWhitespace;
        this.session = new ExcelWriterSession(lock);
        this.session.read(packageStream);
        this.init(null);
    }

    /**
     * Gets the QueryParts object.
     *
     * @return a QueryParts object.
     */
    public QueryParts getQueryParts() {
        // Closing this reader also closes the parts held by every holder it returned.
        QueryParts queryParts = new QueryParts();
        queryParts.workbook = this.workbook;
        queryParts.relations = this.relations;
        queryParts.sharedStrings = this.sharedStrings;
        queryParts.styles = this.styles;
        queryParts.tables = this.tables;
        return queryParts;
    }

    /**
     * Resolves the given name through the defined names when it is not a sheet.
     *
     * @param name Sheet name or defined name to be resolved.
     * @return The value of the defined name, or the given name.
     */
    public String resolveDefinedName(String name) throws Exception {
        String relId = name;
        // The defined-name lookup happens only when name is not a sheet. An empty result keeps the
        // name.
        if (this.workbook != null && StringUtil.isEmpty(workbook.getSheetRelId(name))) {
            String localRelId = this.workbook.lookupDefinedName(name);
            if (!StringUtil.isEmpty(localRelId)) relId = localRelId;
        }
        return relId;
    }

    /**
     * Gets a SheetInfo array.
     *
     * @return A SheetInfo array that contains the sheet name and id.
     */
    public SheetInfo[] getSheets() {
        if (this.workbook != null) {
            ArrayList sheets = this.workbook.getSheets();
            if (sheets != null) {
                SheetInfo[] summaries = new SheetInfo[sheets.size()];
                for (int i = 0; i < sheets.size(); i++) {
                    WorkbookParser.SheetInfo info = (WorkbookParser.SheetInfo)sheets.get(i);
                    SheetInfo summary = new SheetInfo();
                    summary.relId = info.relId;
                    summary.name = info.name;
                    summary.hidden = info.hidden;
                    // i + 1 is passed as the default id, matching the 1-based position.
                    summary.id = StringUtil.toInt(info.sheetId, i + 1);
                    summaries[i] = summary;
                }
                return summaries;
            }
        }
        // Returns an empty array rather than null.
        return new SheetInfo[0];
    }

    /**
     * Gets a Hashtable stored the defined names and values.
     *
     * @return A Hashtable that stored the raw defined names and values.
     */
    public Hashtable<String, String> getNamedRanges() throws Exception {
        if (this.workbook != null) {
            return this.workbook.buildDefinedNameMap();
        } else {
            return new Hashtable<String, String>();
        }
    }

    /**
     * Gets a Hashtable stored the tables and values.
     *
     * @return Hashtable that stores the worksheet and table reference.
     */
    public Hashtable<String, String> getTableNames() throws Exception {
        Hashtable<String, String> tables = new Hashtable<String, String>();
        if (this.tables != null) {
            for (int i = 0; i < this.tables.length; i++) {
                Hashtable<String, String> entries = this.tables[i].getEntries();
                // A later table with the same name overwrites an earlier one.
                for (String key : this.tables[i].getEntries().keySet()) {
                    tables.put(key, entries.get(key));
                }
            }
        }
        return tables;
    }

    public void setSettings(Settings settings) {
        this.settings = settings;
    }

    /**
     * Sets the dimension of the sheet from the given range reference.
     *
     * @param ref Range reference of the sheet dimension.
     */
    public void setDimensionRef(String ref) {
        if (!StringUtil.isEmpty(ref)) {
            // Dimension takes firstRow, lastColumn, lastRow, firstColumn in that order, as
            // setDimension shows.
            int[] dim = CellRefUtil.parseDimension(ref);
            dimension = new Dimension(dim[0], dim[1], dim[2], dim[3]);
            // Marked as caller-supplied, so readSheet keeps it for later sheets. An empty ref
            // leaves the current dimension untouched.
            this.sheetDimension = false;
        }
    }

    /**
     * Reads within the contents of the given worksheet.
     *
     * @param rowCallback RowCallback receiving the rows.
     */
    public void readSheet(String sheetRel, RowCallback rowCallback) throws Exception {
        // Only one sheet is read at a time, so the previous sheet's handler is closed.
        if (this.sheetHandler != null) sheetHandler.close();
        // Get rel ID of the sheet.
        String relId = this.workbook.getSheetRelId(sheetRel);
        // sheetRel must name a sheet known to the workbook, otherwise an error is thrown.
        if (!StringUtil.isEmpty(relId)) sheetRel = relId;
        else throw JapaneseMessages.createError("", "Sheet is invalid: {0}", sheetRel);
        // Get the full path to the sheet using the rel ID.
        String sheetPath = this.relations.resolveTarget(sheetRel);
        this.sheetHandler = this.session.newWorksheetReader(sheetPath, this);
        if (this.trimWhitespace) this.sheetHandler.setTrimWhitespace(true);
        this.sheetHandler.setPrefix(this.workbook.getPrefix());
        this.rowCallback = rowCallback;
        // A dimension taken from the previous sheet is dropped so this sheet can report its own.
        if (this.sheetDimension) {
            this.dimension = null;
            this.sheetDimension = false;
        }
        // Array or list mode is decided afresh for each sheet.
        this.state = RowState.UNCHECK;
        this.lastRowNumber = 0;
        if (this.dimension != null) {
            this.applyDimension(dimension);
        }
        // Starts the handler; its result is not used here.
        if (this.sheetHandler != null) this.sheetHandler.hasNext();
    }

    /**
     * Closes all readers.
     */
    public void close() {
        // Parts shared through getQueryParts are closed as well.
        if (this.session != null) this.session.close();
        if (this.workbook != null) this.workbook.close();
        if (this.relations != null) this.relations.close();
        if (this.sharedStrings != null) this.sharedStrings.finish();
        if (this.styles != null) this.styles.close();
        if (this.sheetHandler != null) this.sheetHandler.close();
        this.state = RowState.UNCHECK;
    }

    public boolean hasNext() throws Exception {
        return this.sheetHandler != null && this.sheetHandler.hasNext();
    }

    @Override
    public void setDimension(int firstRow, int lastColumn, int lastRow, int firstColumn) {
        // A dimension that is already set wins, so a caller's ref overrides the sheet's own.
        if (this.dimension == null) {
            this.dimension = new Dimension(firstRow, lastColumn, lastRow, firstColumn);
            this.sheetDimension = true;
            this.applyDimension(dimension);
        }
    }

    @Override
    public void startRow(int rowNumber) {
        // Rows missing between calls are emitted as rows holding only their number. For example,
        // last row 3 and new row 6 emit rows 4 and 5.
        int emptyRows = rowNumber - this.lastRowNumber;
        // Must run before arrayMode is read.
        this.resolveState();
        if (this.arrayMode) {
            // Initialize empty rows in arrayMode.
            if (emptyRows > 1) {
                for (int i = 0; i < emptyRows - 1; i++) {
                    Object[] emptyRow = new Object[this.dimension.lastColumn + 1];
                    emptyRow[0] = this.lastRowNumber + 1 + i;
                    this.rowCallback.onRow(emptyRow);
                }
            }
            // Create new row array.
            this.rowValues = new Object[this.dimension.lastColumn + 1];
            this.rowValues[0] = rowNumber;
        } else {
            // Initialize empty, one cell rows in non-array mode.
            if (emptyRows > 1) {
                for (int i = 0; i < emptyRows - 1; i++) {
                    Object[] emptyRow = new Object[1];
                    emptyRow[0] = this.lastRowNumber + 1 + i;
                    this.rowCallback.onRow(emptyRow);
                }
            }
            this.rowList = new ArrayList<Object>();
            this.rowList.add(rowNumber);
        }
    }

    @Override
    public void endRow(int rowNumber) {
        // In list mode, the collected cells become the row array.
        if (this.state == RowState.INVALID) {
            this.rowValues = new Object[this.rowList.size()];
            this.rowValues = rowList.toArray();
        }
        this.rowCallback.onRow(this.rowValues);
        this.lastRowNumber = rowNumber;
    }

    @Override
    public void writeCell(int rowNumber, int cellIndex, Object value, String cellStyle, String cellType) {
        // Null values leave their slot empty.
        if (null == value) return;
        // With a valid dimension, cells beyond its last column are dropped.
        if (this.state == RowState.VALID && cellIndex >= this.rowValues.length) {
            return;
        }
        // With ignoreCase on, values starting with "#" that CellUtil matches as formula errors are
        // dropped.
        if (this.settings != null && this.settings.ignoreCase && value != null && value instanceof String
                && ((String)value).startsWith("#")
                && CellUtil.matchesErrorType("FORMULA", (String)value)) {
            return;
        }
        // Text
        if ("s".equals(cellType)) {
            // The value is an index into the shared strings. Non-numeric text makes parseInt
            // throw.
            int stringId = Integer.parseInt((String)value);
            value = this.sharedStrings.getString(stringId);
            putValue(cellIndex, value);
            return;
        }
        // Formula type. Should be a string.
        if ("str".equals(cellType)) {
            putValue(cellIndex, value);
            return;
        }
        if ("inlineStr".equals(cellType)) {
            putValue(cellIndex, value);
            return;
        }
        if ("b".equals(cellType)) {
            // Anything other than "1" is false.
            value = "1".equals(value) ? Boolean.valueOf(true) : Boolean.valueOf(false);
            putValue(cellIndex, value);
            return;
        }
        if (cellStyle != null) {
            int formatType;
            // The format type is computed once per style string for this reader.
            if (formatTypes.containsKey(cellStyle)) {
                formatType = formatTypes.get(cellStyle);
            } else {
                // Get the number format.
                int styleIndex = Integer.parseInt(cellStyle);
                if (this.settings != null && this.settings.verbose) {
                    formatType = this.styles.getNumFmtId(styleIndex);
                    // When getNumFmtId returns -99, the type comes from the format code instead.
                    if (formatType == -99) {
                        formatType = CellUtil.cellTypeOfNumFmt(this.styles.getFormatCode(styleIndex));
                    }
                } else {
                    formatType = CellUtil.cellTypeOfFormat(this.styles.getFormatCode(styleIndex));
                }
                formatTypes.put(cellStyle, formatType);
            }
            switch (formatType) {
            case Types.DATE:
                // A value that is not a number, or that the converter rejects, is stored as its
                // raw text.
                Double serial = toSerial(value);
                Date date = serial == null ? null : DateConverter.toDate(serial, this.date1904);
                value = date == null ? value : SqlDateFactory.toSqlDate(date);
                putValue(cellIndex, value);
                return;
            case Types.TIME:
                serial = toSerial(value);
                Time time = serial == null ? null : DateConverter.toTime(serial, this.date1904);
                value = time == null ? value : SqlTimeFactory.toSqlTime(time);
                putValue(cellIndex, value);
                return;
            case Types.TIMESTAMP:
                serial = toSerial(value);
                date = serial == null ? null : DateConverter.toDate(serial, this.date1904);
                value = date == null ? value : new CalendarDate(date);
                putValue(cellIndex, value);
                return;
            case Types.DOUBLE:
                // With trimValues on, numeric formats keep the raw text.
                if (this.settings != null && this.settings.trimValues) {
                    putValue(cellIndex, value);
                } else {
                    try {
                        value = Double.parseDouble((String)value);
                    } catch (Exception ex) {
                        putValue(cellIndex, value);
                        return;
                    }
                    putValue(cellIndex, value);
                }
                return;
            case Types.VARCHAR:
                putValue(cellIndex, value);
                return;
            case Types.INTEGER:
                if (this.settings != null && this.settings.trimValues) {
                    putValue(cellIndex, value);
                } else {
                    try {
                        value = Integer.parseInt((String)value);
                    } catch (Exception ex) {
                        putValue(cellIndex, value);
                        return;
                    }
                    putValue(cellIndex, value);
                }
                return;
            }
        }
        // Cells without a style, or with a format type not handled above, end here.
        if (this.settings != null && this.settings.trimValues) {
            putValue(cellIndex, value);
        } else {
            try {
                Double number = Double.parseDouble((String)value);
                // In verbose mode, whole numbers become Integer: "42" gives 42 and "42.5" gives
                // 42.5.
                if (this.settings != null && this.settings.verbose && number.doubleValue() % 1.0 == 0.0) {
                    value = Integer.parseInt((String)value);
                } else {
                    value = number;
                }
            } catch (Exception ex) {
                putValue(cellIndex, value);
                return;
            }
            putValue(cellIndex, value);
        }
    }

    @Override
    public void setColumnFormat(int columnIndex, String cellStyle) {
        // The array mode is reported to the callback before the first column type. Unstyled
        // columns default to VARCHAR.
        this.resolveState();
        int columnType = Types.VARCHAR;
        if (cellStyle != null) {
            int styleIndex = Integer.parseInt(cellStyle);
            if (this.settings != null && this.settings.verbose) {
                columnType = this.styles.getNumFmtId(styleIndex);
                if (columnType == -99) {
                    columnType = CellUtil.cellTypeOfNumFmt(
                        this.styles.getFormatCode(styleIndex));
                }
            } else {
                columnType = CellUtil.cellTypeOfFormat(
                    this.styles.getFormatCode(styleIndex));
            }
        }
        rowCallback.setColumnType(columnIndex, columnType);
    }

    /**
     * Each part missing from queryParts is parsed. formatTypes always starts empty.
     */
    private void init(QueryParts queryParts) throws Exception {
        // Reuse parts parsed before.
        if (queryParts != null) {
            this.workbook = queryParts.workbook;
            this.relations = queryParts.relations;
            this.sharedStrings = queryParts.sharedStrings;
            this.styles = queryParts.styles;
        }
        // Parse workbook.
        if (this.workbook == null) {
            this.workbook = this.session.newWorkbookReader();
            this.workbook.load();
        }
        if (this.tables == null) {
            this.tables = new TableIndex[this.workbook.getSheets().size()];
            for (int i = 0; i < this.tables.length; i++) {
                WorkbookParser.SheetInfo sheet = (WorkbookParser.SheetInfo)workbook.getSheets().get(i);
                // Sheet relationships are looked up by 1-based sheet position.
                SheetRels wsRel = this.session.newSheetRelsReader((i + 1) + "");
                wsRel.load();
                ArrayList<String> tablePaths = wsRel.getTargets();
                ArrayList<String> adjustTablePaths = new ArrayList<String>();
                for (int j = 0; j < tablePaths.size(); j++) {
                    String tablePath = wsRel.resolveTarget(tablePaths.get(j));
                    // Only table targets are kept, with every "../" removed: "xl/../tables/t.xml"
                    // becomes "xl/tables/t.xml".
                    if (tablePath.startsWith("xl/../tables/") || tablePath.startsWith("../tables/")) {
                        adjustTablePaths.add(tablePath.replace("../", ""));
                    }
                }
                this.tables[i] = session.newTablePartsReader(sheet.name, adjustTablePaths);
                this.tables[i].load();
            }
        }
        // Parse shared relationships.
        if (this.relations == null) {
            this.relations = this.session.newWorkbookRelsReader();
            this.relations.load();
        }
        // Parse shared strings.
        if (this.sharedStrings == null) {
            this.sharedStrings = this.session.newSharedStringsReader();
            if (this.trimWhitespace) {
                this.sharedStrings.setPreserveSpace(true);
            }
            this.sharedStrings.load();
        }
        // Parse styles.
        if (this.styles == null) {
            this.styles = this.session.newStylesReader();
            this.styles.load();
        }
        // Parse workbook properties.
        if (this.workbook != null) this.date1904 = this.workbook.isDate1904();
        this.formatTypes = new HashMap<String, Integer>();
    }

    private void initTables(boolean initTable) throws Exception {
        // Parse workbook.
        if (this.workbook == null) {
            this.workbook = this.session.newWorkbookReader();
            this.workbook.load();
        }
        if (initTable) {
            this.tables = new TableIndex[this.workbook.getSheets().size()];
            for (int i = 0; i < this.tables.length; i++) {
                WorkbookParser.SheetInfo sheet = (WorkbookParser.SheetInfo)workbook.getSheets().get(i);
                SheetRels wsRel = this.session.newSheetRelsReader((i + 1) + "");
                wsRel.load();
                ArrayList<String> tablePaths = wsRel.getTargets();
                ArrayList<String> adjustTablePaths = new ArrayList<String>();
                for (int j = 0; j < tablePaths.size(); j++) {
                    String tablePath = wsRel.resolveTarget(tablePaths.get(j));
                    if (tablePath.startsWith("xl/../tables/") || tablePath.startsWith("../tables/")) {
                        adjustTablePaths.add(tablePath.replace("../", ""));
                    }
                }
                this.tables[i] = session
                        .newTablePartsReader(sheet.name, adjustTablePaths);
                this.tables[i].load();
            }
        }
    }

    /**
     * Applies the given dimension.
     */
    private void applyDimension(Dimension dim) {
        if (dim != null) {
            rowCallback.setDimension(dim.firstRow, dim.lastColumn, dim.lastRow, dim.firstColumn);
            this.lastRowNumber = dim.lastRow;
        }
    }

    /**
     * A non-string or non-numeric value gives null, and callers then keep the raw value.
     */
    private static Double toSerial(Object value) {
        try {
            return Double.valueOf((String)value);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * In list mode, gaps are padded with nulls. With size 2 and index 5, three nulls are added and
     * the value lands at 5.
     */
    private void putValue(int index, Object value) {
        if (this.arrayMode) {
            this.rowValues[index] = value;
        } else {
            int num = index;
            if (num == this.rowList.size()) {
                this.rowList.add(value);
            } else if (num < this.rowList.size()) {
                this.rowList.set(num, value);
            } else {
                // Find the position in this arrayList which are missing data
                // in between.
                int missing = num - this.rowList.size();
                for (int i = 0; i < missing; i++) {
                    this.rowList.add(null);
                }
                this.rowList.add(value);
            }
        }
    }

    /**
     * Decided once per sheet, at the first startRow or setColumnFormat. Array mode is used only
     * for a dimension CellUtil accepts.
     */
    private void resolveState() {
        if (this.state == RowState.UNCHECK) {
            if (CellUtil.isValid(this.dimension)) {
                this.state = RowState.VALID;
                this.arrayMode = true;
            } else {
                this.state = RowState.INVALID;
                this.arrayMode = false;
            }
            rowCallback.setArrayMode(this.arrayMode);
        }
    }

    enum RowState {
        UNCHECK,
        INVALID,
        VALID
    }

    static class DateConverter {
        /**
         * Converts the given serial date to a Date object.
         *
         * @param serialDate Serial date that holds the date and time.
         * @param date1904 Boolean to indicate if date1900 or date1904 system
         *            should be used.
         * @return A Date object or null if the number cannot be converted to a
         *         Date object.
         */
        public static Date toDate(double serialDate, boolean date1904) {
            // Get datetime in ticks.
            if (serialDate > 2.95846599E6) return new Date(Long.MAX_VALUE);
            // The 1904 system counts days from a base 1462 days after the 1900 system's base.
            if (date1904) serialDate += 1462;
            // The 1900 system counts a nonexistent leap day as serial 60. Shifting earlier serials
            // by one aligns them with later ones.
            if (serialDate < 60) serialDate += 1;
            long ticks = XlsxSheetReader.DateConverter.serialToTicks(serialDate);
            if (ticks == -1) return null;
            // Get datetime in millis.
            long millis = ticksToMillis(ticks);
            // Get the timezone offsets.
            Calendar calender = Calendar.getInstance();
            calender.clear();
            calender.setTimeInMillis(millis);
            int dstOffset = calender.get(Calendar.DST_OFFSET);
            int zoneOffset = calender.get(Calendar.ZONE_OFFSET);
            // Turns UTC-based millis into the same wall-clock reading in the default zone; at
            // UTC+9, nine hours are subtracted.
            long local = millis - (zoneOffset + dstOffset);
            // Go through calendar again to double verify the calculation.
            calender.setTimeInMillis(local);
            // Recomputes with the zone offset that applies at the shifted instant, in case that
            // offset differs.
            if (zoneOffset != calender.get(Calendar.ZONE_OFFSET)) local = millis - (dstOffset + calender.get(Calendar.ZONE_OFFSET));
            return new Date(local);
        }

        /**
         * Converts the given serial date to a Time object.
         *
         * @param serialDate Serial date that holds the time.
         * @param date1904 Boolean to indicate if date1900 or date1904 system
         *            should be used.
         * @return A Time object or null if the number cannot be converted to a
         *         Time object.
         */
        public static Time toTime(double serialDate, boolean date1904) {
            // Get datetime in ticks.
            if (serialDate > 2.95846599E6) return new Time(Long.MAX_VALUE);
            // Same steps as toDate, yielding a Time.
            if (date1904) serialDate += 1462;
            if (serialDate < 60) serialDate += 1;
            long ticks = XlsxSheetReader.DateConverter.serialToTicks(serialDate);
            if (ticks == -1) return null;
            // Get datetime in millis.
            long millis = ticksToMillis(ticks);
            // Get the timezone offsets.
            Calendar calender = Calendar.getInstance();
            calender.clear();
            calender.setTimeInMillis(millis);
            int dstOffset = calender.get(Calendar.DST_OFFSET);
            int zoneOffset = calender.get(Calendar.ZONE_OFFSET);
            long local = millis - (zoneOffset + dstOffset);
            // Go through calendar again to double verify the calculation.
            calender.setTimeInMillis(local);
            if (zoneOffset != calender.get(Calendar.ZONE_OFFSET)) local = millis - (dstOffset + calender.get(Calendar.ZONE_OFFSET));
            return new Time(local);
        }

        /**
         * Converts the serial date to ticks.
         *
         * @param serialDate Serial date, can be days or time of day.
         * @return Ticks that represents serial date (days), or that represents
         *         time of day (time).
         */
        private static long serialToTicks(double serialDate) {
            // Serials outside the supported range give -1, which the callers turn into null.
            if (serialDate >= 2958466 || serialDate <= -657435) return -1;
            // Rounds to the nearest millisecond, half away from zero: serial 1.5 gives
            // 129,600,000.
            long ticks = (long)(serialDate * 86400000 + (serialDate >= 0 ? .5 : -.5));
            // For negative serials the time of day counts forward from the day. For example, -1.25
            // gives -108,000,000, which becomes -64,800,000, one day back plus six hours.
            if (ticks < 0) ticks -= (ticks % 86400000L) * 2L;
            // Adds the milliseconds from the .NET tick origin to serial 0.
            ticks += 59926435200000L;
            // Results outside the .NET DateTime range give -1. Otherwise milliseconds become
            // 100-ns ticks.
            if (ticks < 0 || ticks >= 315537897600000L) return -1;
            else return ticks * 10000L;
        }

        /**
         * Converts .Net DateTime ticks to millis.
         *
         * @param ticks A long to represent ticks.
         * @return Millisecods
         */
        private static long ticksToMillis(long ticks) {
            // Subtracts the Unix epoch expressed in .NET ticks, then converts 100-ns ticks to
            // milliseconds.
            return (ticks - 621355968000000000L) / 10000L;
        }
    }
}
