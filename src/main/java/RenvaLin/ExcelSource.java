package RenvaLin;

import java.util.Locale;

/**
 * The cells of one sheet of a workbook as the cursors of a Sheet see them: a current position (row,
 * col) whose cell is read as text of a type, and written by the events the cursors send (onAttribute:
 * the type of the next value, onText: the value, a "formula" element: a formula).
 */
public class ExcelSource {
    private Workbook workbook;
    private ExcelOptions options;
    private Worksheet worksheet = null;
    private int row = 0;
    private int col = 0;
    private String pendingType = null;
    private boolean inFormula = false;

    public ExcelSource(Workbook workbook, ExcelOptions options) {
        this.workbook = workbook;
        this.options = options == null ? new ExcelOptions() : options;
    }

    /** Makes the named sheet the one the source reads and writes. */
    public void openSheet(String name) throws ProviderException {
        Worksheet sheet = workbook.getWorksheet(name);
        if (sheet == null)
            throw JapaneseMessages.createError("ExcelException", "Sheet not exist: {0}", name);
        worksheet = sheet;
    }

    private Worksheet sheet() throws ProviderException {
        if (worksheet == null)
            throw JapaneseMessages.createError("ExcelException", "No sheet is open.");
        return worksheet;
    }

    /** The range of the cells that hold values ("A1" for an empty sheet). */
    public String getDimension() throws ProviderException {
        return sheet().getDataRange().getAddress();
    }

    public void setRow(int row) {
        this.row = row;
    }

    public void setCol(int col) {
        this.col = col;
    }

    public int getRow() {
        return row;
    }

    public int getCol() {
        return col;
    }

    /** The type name of the current cell: "string", "double", "datetime" or "bool". */
    public String getCellType() throws ProviderException {
        return typeName(sheet(), row, col);
    }

    private String typeName(Worksheet ws, int r, int c) {
        int type = ws.getStyleIndex(r, c);
        if (type == 1 && isDateFormat(ws.getNumberFormatCode(r, c)))
            type = 6;
        return ExcelValues.dataTypeName(type, false);
    }

    /** The value of the current cell as text of the type (null or "string": the cell's own type). */
    public String getField(String type) throws ProviderException {
        Worksheet ws = sheet();
        Object raw = ws.getCellValue(row, col);
        String value = raw == null ? null : raw.toString();
        if (value == null)
            return options.readNullAsEmpty ? "" : null;
        if (value.length() == 0)
            return options.readEmptyAsNull ? null : "";
        if (options.nullValues != null) {
            for (int i = 0; i < options.nullValues.length; i++) {
                if (value.equals(options.nullValues[i]))
                    return null;
            }
        }
        int cellType = ws.getStyleIndex(row, col);
        if (cellType == 3)
            return options.ignoreCalcError ? null : value;
        String own = typeName(ws, row, col);
        String format = (StringUtil.isEmpty(type) || type.equalsIgnoreCase("string") || own.equals("string")) ? own : type;
        Locale locale = options.locale == null ? Locale.US : options.locale;
        return ExcelValues.formatValue(value, format, workbook.isDate1904(), locale);
    }

    /** The rich text of the current cell, or its value when it is plain text. */
    public String getRichText() throws ProviderException {
        FontSpec rich = sheet().getRichValue(row, col);
        if (rich != null)
            return rich.toFontString();
        return getField(null);
    }

    public void onAttribute(String type) {
        pendingType = type;
    }

    public void onElementStart(String path) {
        if ("formula".equals(path))
            inFormula = true;
    }

    public void onElementEnd(String path) {
        if ("formula".equals(path))
            inFormula = false;
    }

    /** Writes the text into the current cell: as formula inside a "formula" element, else as a value of the pending type. */
    public void onText(String text) throws ProviderException {
        Worksheet ws = sheet();
        if (inFormula) {
            try {
                // a formula that does not parse fails the write and stays out of the model (unless IgnoreCalcError)
                new FormulaParser(workbook.getSpreadSheet()).parse(ws.getIndex(), row, col, text);
            } catch (FormulaException ex) {
                throw JapaneseMessages.createError("ExcelException", "Formula error: {0}", ex.getMessage());
            }
            ws.applyDefaultStyle(row, col);
            workbook.getSpreadSheet().setCellFormula(ws.getIndex(), row, col, text);
            return;
        }
        if (text == null) {
            ws.clearCell(row, col);
            return;
        }
        int code = 0;
        if (StringUtil.equalsIgnoreCase(pendingType, "double") || StringUtil.equalsIgnoreCase(pendingType, "datetime"))
            code = 1;
        else if (StringUtil.equalsIgnoreCase(pendingType, "bool"))
            code = 2;
        ws.setCellType(row, col, code);
        ws.setStringValue(new CellRange(row, col), text);
        pendingType = null;
    }

    public void insertRows(int row, int count) throws ProviderException {
        Worksheet ws = sheet();
        ws.insertRows(row, count);
        workbook.getSpreadSheet().insertRows(ws.getIndex(), row, count);
    }

    public void deleteRows(int row, int count) throws ProviderException {
        Worksheet ws = sheet();
        ws.deleteRows(row, count);
        workbook.getSpreadSheet().deleteRows(ws.getIndex(), row, count);
    }

    public void insertColumns(int column, int count) throws ProviderException {
        Worksheet ws = sheet();
        ws.insertColumns(column, count);
        workbook.getSpreadSheet().insertColumns(ws.getIndex(), column, count);
    }

    public void deleteColumns(int column, int count) throws ProviderException {
        Worksheet ws = sheet();
        ws.deleteColumns(column, count);
        workbook.getSpreadSheet().deleteColumns(ws.getIndex(), column, count);
    }

    /** Gives a column of the sheet a number format code. */
    public void setColumnFormat(int column, String formatCode) throws ProviderException {
        CellFormat2 format = new CellFormat2(new CellStyle2(), null);
        format.setFormatCode(formatCode);
        sheet().setColumnFormat(column, format);
    }

    /**
     * True when the number format code shows dates or times: it has a date or time letter (y m d h s)
     * outside quoted text, escapes and [..] sections.
     */
    public static boolean isDateFormat(String code) {
        if (StringUtil.isEmpty(code) || code.equals("0"))
            return false;
        if (StyleSheet.getFormatCategory(code).equals("Date&Time"))
            return true;
        boolean quoted = false;
        boolean bracket = false;
        for (int i = 0; i < code.length(); i++) {
            char c = code.charAt(i);
            if (c == '"')
                quoted = !quoted;
            else if (quoted)
                continue;
            else if (c == '\\' || c == '_' || c == '*')
                i++;
            else if (c == '[')
                bracket = true;
            else if (c == ']')
                bracket = false;
            else if (!bracket && "yYmMdDhHsS".indexOf(c) >= 0)
                return true;
            else if (bracket && (c == 'h' || c == 'm' || c == 's'))
                return true;
        }
        return false;
    }
}
