package RenvaLin;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A workbook component over the workbook model (Workbook, Worksheet, SpreadSheet): one workbook is open
 * at a time, one of its sheets and a range of its cells are selected, and the selected cells are read and
 * written. command() takes configuration settings and queries ("Name=value", "Name", "Name[i]") through a
 * ConfigFacade bound to this component. Calculation errors and calls of unknown functions go to the owner
 * (a SheetListener, the ConfigFacade) and from it to the WorkbookEventHandler given with setCallback.
 * Without an open file the component works on a new workbook in memory.
 */
public class Workbook2 implements ConfigListener {

    /** The calculation and reference settings of the component. */
    public static class Settings {
        public boolean ignoreErrors = false;
        public boolean useR1C1 = false;
        public boolean use1904 = false;
        public boolean autoRecalculate = true;
        public boolean expandNamedRange = false;
        /** Separates the rows of a range's values (the cells of a row are separated by ","). */
        public String rangeRowDelimiter = ";";
        private boolean calculating = true;

        /** Pauses (false) or resumes automatic calculation after cell changes. */
        public void setCalculating(boolean calculating) {
            this.calculating = calculating;
        }

        public boolean isCalculating() {
            return calculating;
        }
    }

    /** The selected sheet as the component's queries see it. */
    public class SheetView {
        /** The comment of the selected cell ("" when it has none). */
        public String getNote() {
            return sheet().getCommentText(selection);
        }

        public boolean isRecalculating() {
            return settings.autoRecalculate;
        }

        public int getFrozenRows() {
            return frozen("ySplit");
        }

        public int getFrozenColumns() {
            return frozen("xSplit");
        }

        public int getRowCount() {
            return sheet().getRowCount();
        }

        public int getColumnCount() {
            return sheet().getColumnCount();
        }

        private int frozen(String split) {
            String views = sheet().getElementXml("sheetViews");
            Matcher pane = Pattern.compile("<(?:\\w+:)?pane\\s[^>]*").matcher(views);
            while (pane.find()) {
                String tag = pane.group();
                if (tag.indexOf("state=\"frozen") < 0)
                    continue;
                Matcher value = Pattern.compile("\\s" + split + "=\"(\\d+)").matcher(tag);
                return value.find() ? Integer.parseInt(value.group(1)) : 0;
            }
            return 0;
        }
    }

    /** Passes the events of the formula engine to the model and to the owner. */
    private class Relay implements SheetListener {
        public void reportError(int code, String message) {
            model.reportError(code, message);
            if (owner != null)
                owner.reportError(code, message);
        }

        public Object invoke(Object[] args) {
            Object result = owner == null ? null : owner.invoke(args);
            return result == null || "".equals(result) ? model.invoke(args) : result;
        }

        public void notify(String name, String description, String[] parameters) {
            if (owner != null)
                owner.notify(name, description, parameters);
        }
    }

    private static int scratchId = 0;

    private Workbook model = null;
    private String fileName = "";
    private InputStream stream = null;
    private Settings settings = new Settings();
    private SheetListener owner = null;
    private WorkbookEventHandler callback = null;
    private ConfigFacade facade = null;
    private int sheetIndex = 0;
    private int activeSheet = -1;
    private CellRange selection = new CellRange(0, 0);
    private String title = null;
    private boolean titleChanged = false;
    private boolean modified = false;
    private int precision = -1;
    private String formulaParserLog = null;

    private boolean calcOnLoad = false;
    private boolean loadAllSheet = true;
    private boolean readNullAsEmpty = false;
    private boolean insertWithFormat = false;
    private boolean xmlCheckPending = false;
    private boolean closeInputAfterLoad = true;
    private boolean closeOutputAfterSave = true;
    private boolean copyStyleWithValue = false;
    private boolean directCopy = false;
    private boolean deleteOnSave = false;
    private boolean showDataValidations = true;
    private int dpi = 96;
    private int rtfCodePage = 0;

    // ---------------------------------------------------------------- events

    public void setOwner(SheetListener owner) {
        this.owner = owner;
    }

    public void setCallback(WorkbookEventHandler callback) {
        this.callback = callback;
    }

    public void notifyStatus(int kind, String message) {
        if (!StringUtil.isEmpty(formulaParserLog))
            LogWriter.getLogger(formulaParserLog).log(3, "Formula Error: {0}", new String[] { message });
        if (callback != null)
            callback.onFormulaError(kind, message);
    }

    public void notify(String name, String description, String[] parameters) {
        if (callback != null)
            callback.onCustomFunction(name, description, parameters);
    }

    /** Applies a configuration setting ("Name=value") or answers a query ("Name", "Name[i]"). */
    public String command(String config) {
        if (facade == null)
            facade = new ConfigFacade(this, this);
        return facade.option(config);
    }

    public Settings getSettings() {
        return settings;
    }

    // ---------------------------------------------------------------- opening and saving

    /** The stream the next openFile reads the workbook from (instead of a file). */
    public void openStream(InputStream stream) {
        this.stream = stream;
    }

    /** Opens the workbook file (a new workbook when the file does not exist) or the stream given with openStream. */
    public void openFile(String file) throws ProviderException {
        close();
        ExcelOptions options = new ExcelOptions();
        if (stream != null) {
            options.useStream = true;
            options.stream = stream;
        } else {
            options.fileName = file;
        }
        options.ignoreCalcError = settings.ignoreErrors;
        options.readNullAsEmpty = readNullAsEmpty;
        Workbook workbook = new Workbook(options);
        workbook.setCreate(true);
        try {
            workbook.load();
        } finally {
            if (stream != null && closeInputAfterLoad) {
                try {
                    stream.close();
                } catch (Exception ex) {
                }
            }
            stream = null;
        }
        if (workbook.getSheetNames().size() == 0)
            workbook.addSheet("Sheet1");
        open(workbook, file);
    }

    /** Opens the workbook read from the stream. */
    public void load(InputStream input) {
        openStream(input);
        try {
            openFile("");
        } catch (ProviderException ex) {
            throw new ExcelException(ex);
        }
    }

    private void open(Workbook workbook, String file) {
        model = workbook;
        fileName = file == null ? "" : file;
        model.getSpreadSheet().addDataListener(new Relay());
        model.getSpreadSheet().continueOnError = settings.ignoreErrors;
        model.getSpreadSheet().ignoreErrors = settings.ignoreErrors;
        settings.use1904 = model.isDate1904();
        sheetIndex = 0;
        activeSheet = -1;
        selection = new CellRange(0, 0);
        title = null;
        titleChanged = false;
        modified = false;
    }

    /** The open workbook; a new one in memory when none is open. */
    private Workbook model() {
        if (model == null) {
            File file;
            synchronized (Workbook2.class) {
                file = new File(System.getProperty("java.io.tmpdir"), "workbook2-" + (++scratchId) + "-" + System.nanoTime() + ".xlsx");
            }
            ExcelOptions options = new ExcelOptions();
            options.fileName = file.getPath();
            Workbook workbook = new Workbook(options);
            workbook.setCreate(true);
            try {
                workbook.load();
                workbook.addSheet("Sheet1");
            } catch (ProviderException ex) {
                throw new ExcelException(ex);
            }
            open(workbook, "");
        }
        return model;
    }

    public boolean isOpen() {
        return model != null;
    }

    /** Writes the workbook into the file (the file it was opened from when fileName is empty). */
    public void save(String file) throws ProviderException {
        Workbook workbook = model();
        String target = StringUtil.isEmpty(file) ? fileName : file;
        if (!StringUtil.isEmpty(target)) {
            workbook.getOptions().fileName = target;
            workbook.getOptions().useStream = false;
        }
        if (calcOnLoad)
            workbook.setWorkbookAttribute("calcPr", "fullCalcOnLoad", "1");
        if (activeSheet >= 0)
            workbook.setWorkbookAttribute("workbookView", "activeTab", String.valueOf(activeSheet));
        writeTitle(workbook);
        if (deleteOnSave && !StringUtil.isEmpty(target) && new File(target).exists())
            new File(target).delete();
        workbook.save(true);
        fileName = workbook.getOptions().fileName;
        modified = false;
    }

    public void setCalcOnLoad(boolean calcOnLoad) {
        this.calcOnLoad = calcOnLoad;
    }

    /** Closes the workbook; changes not saved are dropped. */
    public void close() {
        if (model != null)
            model.release();
        model = null;
        selection = new CellRange(0, 0);
    }

    /** Closes the workbook and sets the settings back to their defaults. */
    public void reset() {
        close();
        settings = new Settings();
        precision = -1;
        formulaParserLog = null;
        calcOnLoad = false;
        loadAllSheet = true;
        readNullAsEmpty = false;
        insertWithFormat = false;
        xmlCheckPending = false;
        closeInputAfterLoad = true;
        closeOutputAfterSave = true;
        copyStyleWithValue = false;
        directCopy = false;
        deleteOnSave = false;
        showDataValidations = true;
        dpi = 96;
        rtfCodePage = 0;
    }

    // ---------------------------------------------------------------- title (docProps/core.xml)

    public String getTitle() {
        if (title == null) {
            title = "";
            ZipPackage pkg = model().getPackage();
            if (pkg != null && pkg.contains("docProps/core.xml")) {
                Matcher m = Pattern.compile("<dc:title>(.*?)</dc:title>", Pattern.DOTALL)
                    .matcher(XmlHandler.decode(pkg.getEntry("docProps/core.xml").data));
                if (m.find())
                    title = ExcelUtils.unescapeXml(m.group(1));
            }
        }
        return title;
    }

    public void setTitle(String title) {
        this.title = title == null ? "" : title;
        titleChanged = true;
    }

    private void writeTitle(Workbook workbook) {
        ZipPackage pkg = workbook.getPackage();
        if (!titleChanged || pkg == null)
            return;
        String element = "<dc:title>" + ExcelUtils.escapeXml(title) + "</dc:title>";
        if (pkg.contains("docProps/core.xml")) {
            String xml = XmlHandler.decode(pkg.getEntry("docProps/core.xml").data);
            if (xml.indexOf("<dc:title>") >= 0)
                xml = xml.replaceFirst("(?s)<dc:title>.*?</dc:title>", Matcher.quoteReplacement(element));
            else if (xml.indexOf("<dc:title/>") >= 0)
                xml = xml.replace("<dc:title/>", element);
            else
                xml = xml.replace("</cp:coreProperties>", element + "</cp:coreProperties>");
            pkg.putEntry("docProps/core.xml", xml.getBytes(StandardCharsets.UTF_8));
        } else {
            pkg.putEntry("docProps/core.xml", ("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\r\n"
                + "<cp:coreProperties xmlns:cp=\"http://schemas.openxmlformats.org/package/2006/metadata/core-properties\" "
                + "xmlns:dc=\"http://purl.org/dc/elements/1.1/\">" + element + "</cp:coreProperties>").getBytes(StandardCharsets.UTF_8));
            String types = XmlHandler.decode(pkg.getEntry("[Content_Types].xml").data);
            int end = types.lastIndexOf("</Types>");
            pkg.putEntry("[Content_Types].xml", (types.substring(0, end) + "<Override PartName=\"/docProps/core.xml\" "
                + "ContentType=\"application/vnd.openxmlformats-package.core-properties+xml\"/>" + types.substring(end)).getBytes(StandardCharsets.UTF_8));
            String rels = XmlHandler.decode(pkg.getEntry("_rels/.rels").data);
            end = rels.lastIndexOf("</Relationships>");
            pkg.putEntry("_rels/.rels", (rels.substring(0, end) + "<Relationship Id=\"rIdCore1\" "
                + "Type=\"http://schemas.openxmlformats.org/package/2006/relationships/metadata/core-properties\" "
                + "Target=\"docProps/core.xml\"/>" + rels.substring(end)).getBytes(StandardCharsets.UTF_8));
        }
        titleChanged = false;
    }

    // ---------------------------------------------------------------- sheets

    private Worksheet sheet() {
        Vector names = model().getSheetNames();
        if (sheetIndex < 0 || sheetIndex >= names.size())
            throw new ExcelException(505, "Invalid sheet index: " + sheetIndex + ".");
        return model.getWorksheet((String) names.get(sheetIndex));
    }

    private Worksheet sheetAt(int index) {
        Vector names = model().getSheetNames();
        if (index < 0 || index >= names.size())
            throw new ExcelException(505, "Invalid sheet index: " + index + ".");
        return model.getWorksheet((String) names.get(index));
    }

    public SheetView getSheet() {
        sheet();
        return new SheetView();
    }

    public int getSheetCount() {
        return model().getSheetNames().size();
    }

    public void selectSheet(int index) {
        sheetAt(index);
        sheetIndex = index;
        selection = new CellRange(0, 0);
    }

    /** Adds an empty sheet ("SheetN") after the last sheet; the index says where the caller expects it. */
    public void addSheet(int index) {
        Vector names = model().getSheetNames();
        int n = names.size() + 1;
        while (model.getWorksheet("Sheet" + n) != null)
            n++;
        try {
            model.addSheet("Sheet" + n);
        } catch (ProviderException ex) {
            throw new ExcelException(ex);
        }
        modified = true;
    }

    /** Makes the selected sheet the active one (the sheet the workbook opens with). */
    public void activateSheet() {
        sheet();
        activeSheet = sheetIndex;
    }

    public void setActiveSheet(int index) {
        sheetAt(index);
        activeSheet = index;
        selectSheet(index);
    }

    public int getActiveSheet() {
        return activeSheet < 0 ? 0 : activeSheet;
    }

    /** The sheetId of the selected sheet in workbook.xml (for a sheet not saved yet, its position from 1). */
    public int getSheetId() {
        Worksheet ws = sheet();
        ZipPackage pkg = model.getPackage();
        if (pkg != null && pkg.contains("xl/workbook.xml")) {
            WorkbookSheets book = new WorkbookSheets(new SheetSource(pkg), this);
            book.read();
            int id = book.getSheetId(ws.getName());
            if (id > 0)
                return id;
        }
        return sheetIndex + 1;
    }

    public String getSheetName() {
        return sheet().getName();
    }

    public boolean isSheetHidden() {
        return !sheet().isVisible();
    }

    public String getName() {
        return sheet().getName();
    }

    /** Renames the selected sheet. */
    public void setName(String name) {
        Worksheet ws = sheet();
        if (StringUtil.isEmpty(name) || name.length() > 31 || name.matches(".*[\\[\\]:*?/\\\\].*"))
            throw new ExcelException(506, "Invalid sheet name: " + name + ".");
        Worksheet other = model.getWorksheet(name);
        if (other != null && other != ws)
            throw new ExcelException(506, "The sheet " + name + " already exists.");
        ws.setName(name);
        modified = true;
    }

    /** Flags of the sheet at the index: 1 hidden, 2 protected, 4 read from the file. */
    public int readFlag(int index) {
        Worksheet ws = sheetAt(index);
        return (ws.isVisible() ? 0 : 1) | (ws.isProtected() ? 2 : 0) | (ws.isLoaded() ? 4 : 0);
    }

    public int getRowCount() {
        return sheet().getRowCount();
    }

    public int getColumnCount() {
        return sheet().getColumnCount();
    }

    /** Sets the number of rows of the selected sheet; rows past it are dropped. */
    public void setRowCount(int count) {
        sheet().setRowCount(count);
        modified = true;
    }

    public void setRowCountOption(int count) {
        setRowCount(count);
    }

    public void setColumnCountOption(int count) {
        sheet().setColumnCount(count);
        modified = true;
    }

    /** Makes the selected sheet ready for reading: A1 is selected and empty cells read as the ReadNullAsEmpty setting says. */
    public void loadSelectedSheet(int columnCount) {
        Worksheet ws = sheet();
        ws.setNullAsEmpty(readNullAsEmpty);
        selection = new CellRange(0, 0, 0, Math.max(columnCount, 1) - 1);
    }

    // ---------------------------------------------------------------- selection

    public void selectCells(int column, int row, int width, int height) {
        selection = new CellRange(row, column, row + Math.max(height, 1) - 1, column + Math.max(width, 1) - 1);
    }

    /** Selects a range by address: "B2:D5", or "Sheet2!B2:D5" which selects that sheet too. */
    public void selectRange(String address) {
        if (StringUtil.isEmpty(address))
            throw new ExcelException(509, "Invalid range address: " + address);
        int bang = address.lastIndexOf('!');
        if (bang > 0) {
            String name = address.substring(0, bang);
            if (name.startsWith("'") && name.endsWith("'"))
                name = name.substring(1, name.length() - 1).replace("''", "'");
            int index = model().getSheetNames().indexOf(model.getWorksheet(name) == null ? null : model.getWorksheet(name).getName());
            if (index < 0)
                throw new ExcelException(505, "Sheet not exist: " + name);
            sheetIndex = index;
        }
        CellRange range = CellRange.parse(address);
        if (range.type == 1) {
            range.firstRow = 0;
            range.lastRow = sheet().getRowCount() - 1;
        } else if (range.type == 2) {
            range.firstColumn = 0;
            range.lastColumn = sheet().getColumnCount() - 1;
        } else if (range.lastRow < 0 || range.lastColumn < 0) {
            throw new ExcelException(509, "Invalid range address: " + address);
        }
        selection = range;
    }

    public void setCell(int column, int row) {
        selection = new CellRange(row, column);
    }

    /** Selects the rows start .. start + length - 1 over the selected columns. */
    public void setRange(int start, int length) {
        selection = new CellRange(start, selection.firstColumn, start + Math.max(length, 1) - 1, selection.lastColumn);
    }

    public void setBlock(int row, int column, int height, int width) {
        selectCells(column, row, width, height);
    }

    /** Makes the selection columnCount columns wide. */
    public void refreshCount(int columnCount) {
        selection = new CellRange(selection.firstRow, selection.firstColumn, selection.lastRow, selection.firstColumn + Math.max(columnCount, 1) - 1);
    }

    /** Moves the selection to the column and row, keeping its size. */
    public void setOffset(int left, int top) {
        selection = new CellRange(top, left, top + selection.getRowCount() - 1, left + selection.getColumnCount() - 1);
    }

    /** Gives the selection the width (columns) and height (rows). */
    public void setBounds(int width, int height) {
        selectCells(selection.firstColumn, selection.firstRow, width, height);
    }

    /** Widens the selection by rows above (top) and below (bottom). */
    public void setMargin(int top, int bottom) {
        selection = new CellRange(Math.max(0, selection.firstRow - top), selection.firstColumn, selection.lastRow + bottom, selection.lastColumn);
    }

    /** Widens the selection by columns at the left and at the right. */
    public void setPadding(int left, int right) {
        selection = new CellRange(selection.firstRow, Math.max(0, selection.firstColumn - left), selection.lastRow, selection.lastColumn + right);
    }

    /** The address of the selection with its sheet ("Sheet1!B2:C3"; R1C1 style with UseR1C1Reference). */
    public String getCaption() {
        String address;
        if (settings.useR1C1) {
            address = "R" + (selection.firstRow + 1) + "C" + (selection.firstColumn + 1);
            if (!selection.isSingleCell())
                address += ":R" + (selection.lastRow + 1) + "C" + (selection.lastColumn + 1);
        } else {
            address = selection.getAddress();
        }
        return CellRefUtil.quoteSheetName(sheet().getName()) + "!" + address;
    }

    // ---------------------------------------------------------------- cell values

    private String valueAt(Worksheet ws, int row, int column) {
        Object raw = ws.getCellValue(row, column);
        if (raw == null)
            return readNullAsEmpty ? "" : null;
        return raw instanceof FontSpec ? ((FontSpec) raw).value : raw.toString();
    }

    /** The value of the selected cell (null when empty); for a range its values, "," between cells and the row delimiter between rows. */
    public String getCellValue() {
        Worksheet ws = sheet();
        if (selection.isSingleCell())
            return valueAt(ws, selection.firstRow, selection.firstColumn);
        StringBuffer sb = new StringBuffer();
        for (int r = selection.firstRow; r <= selection.lastRow; r++) {
            if (r > selection.firstRow)
                sb.append(settings.rangeRowDelimiter);
            for (int c = selection.firstColumn; c <= selection.lastColumn; c++) {
                String value = valueAt(ws, r, c);
                sb.append(c > selection.firstColumn ? "," : "").append(value == null ? "" : value);
            }
        }
        return sb.toString();
    }

    /** The type code of the selected cell: 0 text, 1 number, 2 boolean, 3 error. */
    public int getCellType() {
        return sheet().getStyleIndex(selection.firstRow, selection.firstColumn);
    }

    /** The type of the selected cell's value, 6 for a number shown as a date. */
    public int getValueType() {
        Worksheet ws = sheet();
        int type = ws.getStyleIndex(selection.firstRow, selection.firstColumn);
        if (type == 1 && ExcelSource.isDateFormat(ws.getNumberFormatCode(selection.firstRow, selection.firstColumn)))
            return 6;
        return type;
    }

    /** The type the number format of the cell in the row (and the selected column) gives: 6 date, 1 number, 0 general or text. */
    public int getStyleType(int row) {
        String code = sheet().getNumberFormatCode(row, selection.firstColumn);
        if (ExcelSource.isDateFormat(code))
            return 6;
        if (StringUtil.isEmpty(code))
            return 0;
        String category = StyleSheet.getFormatCategory(code);
        return category.equals("General") || category.equals("Text") ? 0 : 1;
    }

    /** The selected cell's value as text of its type (dates as dates). */
    public String getCellText() {
        String value = valueAt(sheet(), selection.firstRow, selection.firstColumn);
        if (value == null || value.length() == 0)
            return value;
        return ExcelValues.formatValue(value, ExcelValues.dataTypeName(getValueType(), false), settings.use1904, Locale.US);
    }

    /** Writes text into the selected cells. */
    public void setCellString(String value) {
        write(value, 0);
    }

    /** Writes a value into the selected cells, typed as it reads: a number, TRUE/FALSE, or text. */
    public void setCellText(String text) {
        write(text, -1);
    }

    /** Gives the selected cells the number format code; their values stay. */
    public void setNumberFormat(String formatCode) {
        Worksheet ws = sheet();
        for (int r = selection.firstRow; r <= selection.lastRow; r++)
            for (int c = selection.firstColumn; c <= selection.lastColumn; c++) {
                CellFormat2 format = ws.getCellFormat(r, c);
                format = format == null ? new CellFormat2(new CellStyle2(), null) : format.copy();
                format.setFormatCode(formatCode);
                ws.setCellFormat(r, c, format);
            }
        changed();
    }

    /** Writes a value into column position of the selection (from its first column) in its first row. */
    public void setValue(int position, String value) {
        CellRange kept = selection;
        selection = new CellRange(kept.firstRow, kept.firstColumn + position);
        try {
            write(value, -1);
        } finally {
            selection = kept;
        }
    }

    /** Writes the names ("a,b,c") into the first row of the selection, one a column. */
    public void setHeader(String names) {
        String[] items = StringUtil.isEmpty(names) ? new String[0] : names.split(",", -1);
        for (int i = 0; i < items.length; i++) {
            CellRange kept = selection;
            selection = new CellRange(kept.firstRow, kept.firstColumn + i);
            try {
                write(items[i].trim(), 0);
            } finally {
                selection = kept;
            }
        }
    }

    /** The decimal places numbers are rounded to when written (-1: as given). */
    public void setPrecision(int precision) {
        this.precision = precision;
    }

    private void write(String value, int type) {
        Worksheet ws = sheet();
        if (value == null) {
            for (int r = selection.firstRow; r <= selection.lastRow; r++)
                for (int c = selection.firstColumn; c <= selection.lastColumn; c++)
                    ws.clearCell(r, c);
        } else {
            double[] number = { 0 };
            if (type < 0) {
                if (ExcelValues.tryParseDouble(value.trim(), number)) {
                    type = 1;
                    if (precision >= 0)
                        value = new java.math.BigDecimal(number[0]).setScale(precision, java.math.RoundingMode.HALF_UP).toPlainString();
                } else if (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false")) {
                    type = 2;
                } else {
                    type = 0;
                }
            }
            for (int r = selection.firstRow; r <= selection.lastRow; r++)
                for (int c = selection.firstColumn; c <= selection.lastColumn; c++)
                    ws.setCellType(r, c, type);
            ws.setStringValue(selection, type == 0 ? value : value.trim());
        }
        changed();
    }

    private void changed() {
        modified = true;
        if (settings.calculating && settings.autoRecalculate)
            recalculate();
    }

    /** Clears the cell. */
    public void clearCell(int row, int column) {
        sheet().clearCell(row, column);
        changed();
    }

    /** Clears rowCount rows and columnCount columns of cells from the first selected cell. */
    public void clearRange(int rowCount, int columnCount) {
        Worksheet ws = sheet();
        for (int r = 0; r < rowCount; r++)
            for (int c = 0; c < columnCount; c++)
                ws.clearCell(selection.firstRow + r, selection.firstColumn + c);
        changed();
    }

    /** Puts the formula ("=A1+1" or "A1+1") into the selected cell. */
    public void setFormula(String formula) {
        setFormula(selection.firstRow, formula);
    }

    /** Puts the formula into the cell of the row in the selected column. */
    public void setFormula(int row, String formula) {
        Worksheet ws = sheet();
        String text = formula == null ? "" : formula.trim();
        if (text.startsWith("="))
            text = text.substring(1);
        ws.applyDefaultStyle(row, selection.firstColumn);
        model.getSpreadSheet().setCellFormula(ws.getIndex(), row, selection.firstColumn, text);
        changed();
    }

    /** Calculates the formulas whose inputs changed. */
    public void recalculate() {
        try {
            model().recalculate();
        } catch (ProviderException ex) {
            throw new ExcelException(508, StringUtil.getMessage(ex));
        }
    }

    public boolean isRecalculating() {
        return settings.autoRecalculate;
    }

    public void setRecalculating(boolean value) {
        settings.autoRecalculate = value;
    }

    /** Sets (true) or clears the flag that the workbook was changed since it was opened or saved. */
    public void setModified(boolean modified) {
        this.modified = modified;
    }

    public boolean isModified() {
        return modified;
    }

    // ---------------------------------------------------------------- queries of the selected sheet

    public int getMergedRangeCount() {
        return sheet().getMergedRangeCount();
    }

    public String getMergedRange(int index) {
        return sheet().getMergedRange(index).getAddress();
    }

    /** The reference of the defined name ("Sheet1!$A$1:$C$9"), "" when there is none. */
    public String getNamedRange(String name) {
        return model().resolveName(name);
    }

    /** Defines a name: "Name=Sheet1!A1:B2", or "Name" for the selected range. */
    public void addNamedRange(String spec) {
        int eq = spec == null ? -1 : spec.indexOf('=');
        String name = eq < 0 ? spec : spec.substring(0, eq).trim();
        String ref = eq < 0 ? null : spec.substring(eq + 1).trim();
        if (StringUtil.isEmpty(name) || !name.matches("[A-Za-z_\\\\][\\w.]*"))
            throw new ExcelException(510, "Invalid name: " + name + ".");
        if (StringUtil.isEmpty(ref)) {
            ref = CellRefUtil.quoteSheetName(sheet().getName()) + "!$" + CellRange.columnName(selection.firstColumn) + "$" + (selection.firstRow + 1);
            if (!selection.isSingleCell())
                ref += ":$" + CellRange.columnName(selection.lastColumn) + "$" + (selection.lastRow + 1);
        }
        model().setDefinedName(name, ref);
        modified = true;
    }

    public void removeNamedRange(String name) {
        if (getNamedRange(name).length() == 0)
            throw new ExcelException(510, "The name " + name + " is not defined.");
        model.setDefinedName(name, null);
        modified = true;
    }

    /** The defined names, "," between them. */
    public String listNamedRanges() {
        Vector names = model().getDefinedNameList();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < names.size(); i++)
            sb.append(i > 0 ? "," : "").append(names.get(i));
        return sb.toString();
    }

    /** The category of the selected cell's number format: General, Number, Currency, Date&Time, Percentage, Text... */
    public String getNumberFormatCategory() {
        return sheet().getFormatCode(selection);
    }

    /** The file formula errors are logged to. */
    public void setFormulaParserLog(String file) {
        formulaParserLog = file;
    }

    public void setReadNullAsEmpty(boolean value) {
        readNullAsEmpty = value;
    }

    public void resetNullAsEmpty() {
        readNullAsEmpty = false;
    }

    /** True when rows without cells lie inside the selected sheet's data range. */
    public boolean hasEmptyRows() {
        Worksheet ws = sheet();
        return !ws.isRangeFilled(ws.getDataRange());
    }

    /** The range of the cells of the selected sheet that hold values ("A1" when none do). */
    public String getRefDimension() {
        return sheet().getDataRange().getAddress();
    }

    /** The used range of the selected sheet, with the columns that have own settings. */
    public String getAllDimension() {
        return sheet().getUsedRangeRef();
    }

    public String getCommentContent() {
        return sheet().getCommentText(selection);
    }

    public boolean hasComment() {
        return sheet().hasComment(selection);
    }

    public void deleteComment() {
        sheet().removeComment(selection);
        modified = true;
    }

    /** Removes the selected cell's comment ("" or null); comments can't be written through the component. */
    public void setNote(String value) {
        if (!StringUtil.isEmpty(value))
            throw new ExcelException(518, "A comment can only be removed: set an empty note.");
        deleteComment();
    }

    public boolean cellHasStyle() {
        return sheet().hasCellFormat(selection);
    }

    public boolean rowHasStyle() {
        return sheet().hasRowFormat(selection);
    }

    public boolean columnHasStyle() {
        return sheet().hasColumnFormat(selection);
    }

    public boolean cellHasDataValidation() {
        return sheet().isCellValidated(selection);
    }

    public boolean rowHasDataValidation() {
        return sheet().isRowValidated(selection);
    }

    public boolean columnHasDataValidation() {
        return sheet().isColumnValidated(selection);
    }

    /** Copies the printer and page settings of the sheet at the index to the selected sheet. */
    public void copyPrinterSettings(int index) {
        Worksheet source = sheetAt(index);
        Worksheet target = sheet();
        if (source != target) {
            source.copyTo(target);
            modified = true;
        }
    }

    public String getPrinterSettings() {
        return sheet().getPageSetupXml();
    }

    public int getRowValuesLastIndex(int row) {
        return sheet().getLastColumnInRow(row);
    }

    public int getColumnValuesLastIndex(int column) {
        return sheet().getLastRowInColumn(column);
    }

    /** True when the selected sheet has drawings (pictures, charts). */
    public boolean containsImage() {
        return sheet().hasDrawing();
    }

    /** Copies the charts anchored in the source range ("Sheet1!A1:D10") to the selection. */
    public void copyImage(String sourceRange) {
        int bang = sourceRange == null ? -1 : sourceRange.lastIndexOf('!');
        Worksheet source = sheet();
        if (bang > 0) {
            String name = sourceRange.substring(0, bang);
            if (name.startsWith("'") && name.endsWith("'"))
                name = name.substring(1, name.length() - 1).replace("''", "'");
            source = model.getWorksheet(name);
            if (source == null)
                throw new ExcelException(505, "Sheet not exist: " + name);
        }
        sheet().copyRange(source, CellRange.parse(sourceRange), selection);
        modified = true;
    }

    // ---------------------------------------------------------------- settings kept by the component

    public boolean isXmlCheckPending() {
        return xmlCheckPending;
    }

    public void setXmlCheckPending(boolean value) {
        xmlCheckPending = value;
    }

    public boolean isLoadAllSheet() {
        return loadAllSheet;
    }

    public void setLoadAllSheet(boolean value) {
        loadAllSheet = value;
    }

    public boolean isInsertWithFormat() {
        return insertWithFormat;
    }

    public void setInsertWithFormat(boolean value) {
        insertWithFormat = value;
    }

    public boolean isCloseInputAfterLoad() {
        return closeInputAfterLoad;
    }

    public void setCloseInputAfterLoad(boolean value) {
        closeInputAfterLoad = value;
    }

    public String getCloseOutputAfterSave() {
        return String.valueOf(closeOutputAfterSave);
    }

    public void setCloseOutputAfterSave(boolean value) {
        closeOutputAfterSave = value;
    }

    public int getDpi() {
        return dpi;
    }

    public void setDpi(int dpi) {
        if (dpi <= 0)
            throw new ExcelException(517, "Invalid DPI: " + dpi);
        this.dpi = dpi;
    }

    public boolean isCopyStyleWithValue() {
        return copyStyleWithValue;
    }

    public void setCopyStyleWithValue(boolean value) {
        copyStyleWithValue = value;
    }

    public boolean isDirectCopy() {
        return directCopy;
    }

    public void setDirectCopy(boolean value) {
        directCopy = value;
    }

    public void setRtfCodePage(int codePage) {
        rtfCodePage = codePage;
    }

    public int getRtfCodePage() {
        return rtfCodePage;
    }

    /** Whether save replaces the file (deletes it and writes it anew). */
    public void setDeleteOnSave(boolean value) {
        deleteOnSave = value;
    }

    public void setShowDataValidations(boolean value) {
        showDataValidations = value;
    }

    public boolean isShowDataValidations() {
        return showDataValidations;
    }
}
