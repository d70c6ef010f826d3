/*
 * Gives read-only cell access over a forward-only WorkbookReader. selectSheet, setRow and
 * setColumn only record a target cell, and each get call advances the reader until it reaches or
 * passes that cell. A cell the reader skips reads as absent, null or "" depending on the options.
 * Once the reader runs out, the sheet is marked exhausted and later reads give null, or "string"
 * for the type. Every write and structural method throws ProviderException. open must run before
 * any read, since it also loads the 1904 date setting.
 */
package RenvaLin;

import java.io.InputStream;
import java.util.Locale;

/**
 * 只读的Excel文档读取器
 */
public class ExcelDocReader implements ExcelDocHandle, ExcelCellAccess {
    /**
     * The three results of compareCursor: at the target cell, past the end, or already beyond the
     * target.
     */
    private static int CURSOR_AT = 1;
    private static int CURSOR_END = 2;
    private static int CURSOR_AHEAD = 3;

    private WorkbookReader reader;
    private SheetOptions options;
    /**
     * True when headerRow is -1; getCellType then reads the value at the reader's column instead
     * of the current value.
     */
    private boolean unbounded;

    private int row = -1;
    private int column = -1;

    /**
     * Set once the reader has no more cells, and reset only when a different sheet is selected.
     */
    private boolean exhausted = false;
    private String currentSheet;
    private boolean date1904;

    public ExcelDocReader(WorkbookReader rdr, SheetOptions sheetOptions) {
        reader = rdr;
        options = sheetOptions;
        unbounded = (options.headerRow == -1);
    }

    @Override
    public void open() throws ProviderException {
        if(options.fromStream) {
            reader.open((InputStream)options.stream);
        }
        else {
            reader.openFile(options.filePath);
        }

        date1904 = this.is1904();
    }

    @Override
    public void close() {
        reader.close();
    }

    @Override
    public void save(boolean overwrite) throws ProviderException {
        throw new ProviderException("ExcelException", "The \"{0}\" method is not supported.", "ExcelDocReader.save");
    }

    @Override
    public void create(String newName) throws ProviderException {
        throw new ProviderException("ExcelException", "The \"{0}\" method is not supported.", "ExcelDocReader.create");
    }

    @Override
    public void delete(String sheetName) throws ProviderException {
        throw new ProviderException("ExcelException", "The \"{0}\" method is not supported.", "ExcelDocReader.delete");
    }

    @Override
    public ExcelDocPart[] getParts() {
        return null;
    }

    @Override
    public String getNamedRange(String rangeName) {
        return reader.getProperty("NamedRange=" + rangeName);
    }

    @Override
    public String getDimension() {
        return reader.getProperty("Dimension");
    }

    @Override
    public void selectSheet(String sheetName) {
        // Selecting the same sheet again, ignoring case, does not reposition the reader; only the
        // target returns to (0,0). Targets behind the reader's position then compare as ahead and
        // read as absent.
        if (currentSheet == null || !currentSheet.equalsIgnoreCase(sheetName)) {
            reader.selectSheet(sheetName);
            exhausted = !reader.hasNext();
            currentSheet = sheetName;
        }

        row = 0;
        column = 0;
    }

    @Override
    public String getCellValue(String dbType) throws ProviderException {
        if (!exhausted) {

            String value = null;

            // Example: with the target at (2,1) and the reader at (2,0), the reader advances; if
            // its next cell is (2,3), the result is CURSOR_AHEAD and the value stays null.
            int comparison = compareCursor(row, column);
            if (comparison == CURSOR_END) {
                exhausted = true;
            }
            else if (comparison == CURSOR_AT) {
                value = reader.getRawValue();
            }

            // A null value becomes "" under nullAsEmpty, an empty value becomes null under
            // emptyAsNull, and any other value is formatted for dbType with the 1904 flag and the
            // US locale.
            if (value == null) {
                if (options.nullAsEmpty) {
                    value = "";
                }
            }
            else if (value.equals("")) {
                if (options.emptyAsNull) {
                    value = null;
                }
            }
            else {
                value = ExcelValues.formatValue(
                    value, dbType, date1904, Locale.US
                );
            }

            return value;
        }
        return null;
    }

    @Override
    public String getCellText() throws ProviderException {
        if (!exhausted) {

            String value = null;

            int comparison = compareCursor(row, column);
            if (comparison == CURSOR_END) {
                exhausted = true;
            }
            else if (comparison == CURSOR_AT) {
                value = reader.getRawText();
            }

            if (value == null) {
                if (options.nullAsEmpty) {
                    value = "";
                }
            }
            else if (value.equals("")) {
                if (options.emptyAsNull) {
                    value = null;
                }
            }
            else {
                // The raw text is always formatted as a string, whatever the column type.
                value = ExcelValues.formatValue(
                    value, "string", date1904, Locale.US
                );
            }

            return value;
        }
        return null;
    }

    @Override
    public String getCellType() throws ProviderException {
        if (!exhausted) {
            int comparison = compareCursor(row, column);
            if (comparison == CURSOR_END) {
                exhausted = true;
            }
            else if (comparison == CURSOR_AT) {
                return ExcelValues.toDbType(
                    unbounded
                        ? reader.valueAt(reader.getColumn())
                        : reader.currentValue()
                );
            }
        }
        // The result is "string" when the sheet is exhausted or the target cell was skipped.
        return "string";
    }

    @Override
    public void setRow(int newRow) throws ProviderException {
        // Only the target changes here; the reader moves on the next get call.
        if (newRow != row) {
            row = newRow;
        }
    }

    @Override
    public void setColumn(int newColumn) throws ProviderException {
        if (newColumn != column) {
            column = newColumn;
        }
    }

    @Override
    public void setCellValue(String value) throws ProviderException {
        throw new ProviderException("ExcelException", "The \"{0}\" method is not supported.", "ExcelDocReader.setCellValue");
    }

    @Override
    public void setCellType(String type) throws ProviderException {
        throw new ProviderException("ExcelException", "The \"{0}\" method is not supported.", "ExcelDocReader.setCellType");
    }

    @Override
    public void setCellFormula(String formula) throws ProviderException {
        throw new ProviderException("ExcelException", "The \"{0}\" method is not supported.", "ExcelDocReader.setCellFormula");
    }

    @Override
    public void setColFormat(String format) throws ProviderException {
        throw new ProviderException("ExcelException", "The \"{0}\" method is not supported.", "ExcelDocReader.setColFormat");
    }

    @Override
    public void recalculate() throws ProviderException {
        throw new ProviderException("ExcelException", "The \"{0}\" method is not supported.", "ExcelDocReader.recalculate");
    }

    @Override
    public void insertRows(int index, int count) throws ProviderException {
        throw new ProviderException("ExcelException", "The \"{0}\" method is not supported.", "ExcelDocReader.insertRows");
    }

    @Override
    public void insertColumns(int index, int count) throws ProviderException {
        throw new ProviderException("ExcelException", "The \"{0}\" method is not supported.", "ExcelDocReader.insertColumns");
    }

    @Override
    public void deleteRows(int index, int count) throws ProviderException {
        throw new ProviderException("ExcelException", "The \"{0}\" method is not supported.", "ExcelDocReader.deleteRows");
    }

    @Override
    public void deleteColumns(int index, int count) throws ProviderException {
        throw new ProviderException("ExcelException", "The \"{0}\" method is not supported.", "ExcelDocReader.deleteColumns");
    }

    public boolean is1904() throws ProviderException {
        return StringUtil.toBoolean(
            reader.getProperty("Use1904"),
            false
        );
    }

    @Override
    public void reportError(int level, String message) {
        // The level is ignored; the message is logged at level 1, and only when a logger name is
        // configured.
        if (!StringUtil.isEmpty(options.loggerName)) {
            LoggerFactory.getLogger(
                options.loggerName
            ).log(1, "Error: {0}", new String[]{message});
        }
    }

    // - 索引定位
    private int compareCursor(int row, int col) throws ProviderException {
        // The do-while checks the reader's current cell before advancing, so a target equal to the
        // current cell matches without moving the reader.
        do {
            int cRow = reader.getRow();
            int cCol = reader.getColumn();

            if (cRow > row || (cRow == row && cCol > col)) {
                return CURSOR_AHEAD;
            }
            else if (cRow == row && cCol == col) {
                return CURSOR_AT;
            }
        } while(reader.hasNext());
        return CURSOR_END;
    }
}
