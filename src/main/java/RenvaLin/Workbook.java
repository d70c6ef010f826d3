package RenvaLin;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.Vector;

/**
 * An xlsx workbook opened into the model: its package, sheets (Worksheet), styles, shared strings and the
 * formula engine (SpreadSheet) over its cells. load reads it, getSheet gives a sheet as a table, save
 * writes the changed parts back into the file. Workbooks opens workbooks and keeps them by handle.
 */
public class Workbook implements WorkbookContext, SheetListener {
    static final String SHEET_TYPE = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/worksheet";
    static final String SHEET_CONTENT = "application/vnd.openxmlformats-officedocument.spreadsheetml.worksheet+xml";
    static final String REL_NS = "http://schemas.openxmlformats.org/package/2006/relationships";

    private ExcelOptions options;
    private String handle = "";
    private ZipPackage pkg = null;
    private boolean loaded = false;
    private boolean closed = false;
    private boolean create = false;
    private boolean date1904 = false;

    private String workbookPath = "xl/workbook.xml";
    private String workbookXml = "";
    private String stylesPath = "xl/styles.xml";
    private String sharedStringsPath = null;
    private Relationships relations = new Relationships();

    private Vector worksheets = new Vector();
    private Vector sheetPaths = new Vector();
    private Vector sheetIds = new Vector();
    private Vector sheetRelationIds = new Vector();
    private Vector removedPaths = new Vector();
    private Hashtable definedNames = new Hashtable();
    private Vector errors = new Vector();

    private SharedStringTable2 sharedStrings = new SharedStringTable2();
    private StyleSheet styleSheet = new StyleSheet();
    private SpreadSheet spreadSheet;

    public Workbook(ExcelOptions options) {
        this.options = options == null ? new ExcelOptions() : options;
        spreadSheet = new SpreadSheet(this);
        spreadSheet.addDataListener(this);
        spreadSheet.continueOnError = this.options.ignoreCalcError;
        spreadSheet.ignoreErrors = this.options.ignoreCalcError;
    }

    // ---------------------------------------------------------------- opening

    /** Whether load makes a new empty workbook when the file does not exist. */
    void setCreate(boolean create) {
        this.create = create;
    }

    public String getHandle() {
        return handle;
    }

    void setHandle(String handle) {
        this.handle = handle == null ? "" : handle;
    }

    public ExcelOptions getOptions() {
        return options;
    }

    public boolean isClosed() {
        return closed;
    }

    /** Reads the workbook; a workbook that is loaded already (kept open by handle) is not read again. */
    public void load() throws ProviderException {
        if (closed)
            throw JapaneseMessages.createError("ExcelException", "The workbook is closed.");
        if (loaded)
            return;
        try {
            if (options.useStream && options.stream instanceof InputStream) {
                pkg = ZipPackage.read((InputStream) options.stream);
            } else {
                if (StringUtil.isEmpty(options.fileName))
                    throw JapaneseMessages.createError("ExcelException", "You must specify an Excel file: Set the URI property to an .xlsx file or .xlsm file.");
                File file = new File(options.fileName);
                if (!file.exists()) {
                    if (!create)
                        throw JapaneseMessages.createError("ExcelException", "The file {0} does not exist.", options.fileName);
                    pkg = newPackage();
                } else {
                    pkg = ZipPackage.open(options.fileName);
                }
            }
            readPackage();
            loaded = true;
        } catch (ExcelException ex) {
            throw JapaneseMessages.createError("ExcelException", "Cannot load the workbook: {0}", ex.getMessage());
        }
    }

    private void readPackage() {
        Relationships root = new Relationships();
        if (pkg.contains("_rels/.rels"))
            root.load(pkg.getEntry("_rels/.rels"));
        for (int i = 0; i < root.size(); i++) {
            if (root.getTypeById(root.getIdAt(i)).endsWith("/officeDocument"))
                workbookPath = resolve("", root.getTargetById(root.getIdAt(i)));
        }
        if (!pkg.contains(workbookPath))
            throw new ExcelException(552, "The package has no workbook part.");
        String dir = workbookPath.substring(0, workbookPath.lastIndexOf('/') + 1);
        String relsPath = dir + "_rels/" + workbookPath.substring(dir.length()) + ".rels";
        if (pkg.contains(relsPath))
            relations.load(pkg.getEntry(relsPath));

        String target = relations.getTargetByType(1);
        if (!StringUtil.isEmpty(target)) {
            stylesPath = resolve(dir, target);
            if (pkg.contains(stylesPath))
                styleSheet.load(pkg.getEntry(stylesPath));
        }
        target = relations.getTargetByType(3);
        if (!StringUtil.isEmpty(target)) {
            sharedStringsPath = resolve(dir, target);
            if (pkg.contains(sharedStringsPath))
                sharedStrings.load(pkg.getEntry(sharedStringsPath));
        }

        workbookXml = XmlHandler.decode(pkg.getEntry(workbookPath).data);
        WorkbookPart part = new WorkbookPart();
        part.parse(workbookXml);
        date1904 = part.date1904;
        for (int i = 0; i < part.names.size(); i++) {
            String[] sheet = (String[]) part.names.get(i);
            String path = resolve(dir, relations.getTargetById(sheet[2]));
            Worksheet ws = new Worksheet(this, ExcelUtils.unescapeXml(sheet[0]), worksheets.size());
            ws.setVisible(!"hidden".equals(sheet[3]) && !"veryHidden".equals(sheet[3]));
            worksheets.add(ws);
            sheetPaths.add(path);
            sheetIds.add(sheet[1]);
            sheetRelationIds.add(sheet[2]);
            if (pkg.contains(path)) {
                ws.loadSheetSource(new SheetSource(pkg.getEntry(path)));
                String sheetDir = path.substring(0, path.lastIndexOf('/') + 1);
                ws.loadParts(pkg, sheetDir + "_rels/" + path.substring(sheetDir.length()) + ".rels");
            }
        }
        for (int i = 0; i < part.definedNames.size(); i++) {
            String[] name = (String[]) part.definedNames.get(i);
            String text = ExcelUtils.unescapeXml(name[2]);
            spreadSheet.defineName(name[0], text, false, name[1]);
            String key = name[0].toUpperCase();
            if (!definedNames.containsKey(key) || StringUtil.isEmpty(name[1]))
                definedNames.put(key, text);
        }
    }

    /** The sheets and defined names of workbook.xml. */
    private static class WorkbookPart extends XmlHandler {
        Vector names = new Vector();
        Vector definedNames = new Vector();
        boolean date1904 = false;

        protected void startElement(String uri, String localName, String qName, boolean isEmpty) {
            if (localName.equals("sheet"))
                names.add(new String[] { getAttribute("name"), getAttribute("sheetId"), getAttribute("r:id"), getAttribute("state") });
            else if (localName.equals("workbookPr"))
                date1904 = getBooleanAttribute("date1904").equals("1");
        }

        protected void endElement(String uri, String localName, String qName, boolean isEmpty) {
            if (localName.equals("definedName"))
                definedNames.add(new String[] { getAttribute("name"), getAttribute("localSheetId"), getText() });
        }
    }

    /** Resolves a relationship target against the folder of the part that has the relationship. */
    static String resolve(String dir, String target) {
        if (target == null)
            return "";
        String path = target.startsWith("/") ? target.substring(1) : dir + target;
        Vector parts = new Vector();
        String[] items = path.split("/");
        for (int i = 0; i < items.length; i++) {
            if (items[i].equals("..")) {
                if (parts.size() > 0)
                    parts.removeElementAt(parts.size() - 1);
            } else if (items[i].length() > 0 && !items[i].equals(".")) {
                parts.add(items[i]);
            }
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < parts.size(); i++)
            sb.append(i > 0 ? "/" : "").append(parts.get(i));
        return sb.toString();
    }

    private ZipPackage newPackage() {
        ZipPackage p = new ZipPackage();
        p.putEntry("[Content_Types].xml", bytes("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\r\n"
            + "<Types xmlns=\"http://schemas.openxmlformats.org/package/2006/content-types\">"
            + "<Default Extension=\"rels\" ContentType=\"application/vnd.openxmlformats-package.relationships+xml\"/>"
            + "<Default Extension=\"xml\" ContentType=\"application/xml\"/>"
            + "<Override PartName=\"/xl/workbook.xml\" ContentType=\"application/vnd.openxmlformats-officedocument.spreadsheetml.sheet.main+xml\"/>"
            + "<Override PartName=\"/xl/styles.xml\" ContentType=\"application/vnd.openxmlformats-officedocument.spreadsheetml.styles+xml\"/>"
            + "<Override PartName=\"/xl/sharedStrings.xml\" ContentType=\"application/vnd.openxmlformats-officedocument.spreadsheetml.sharedStrings+xml\"/>"
            + "</Types>"));
        p.putEntry("_rels/.rels", bytes("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\r\n<Relationships xmlns=\"" + REL_NS + "\">"
            + "<Relationship Id=\"rId1\" Type=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships/officeDocument\" Target=\"xl/workbook.xml\"/>"
            + "</Relationships>"));
        p.putEntry("xl/workbook.xml", bytes("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\r\n"
            + "<workbook xmlns=\"http://schemas.openxmlformats.org/spreadsheetml/2006/main\" xmlns:r=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships\">"
            + "<bookViews><workbookView/></bookViews><sheets></sheets></workbook>"));
        p.putEntry("xl/_rels/workbook.xml.rels", bytes("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\r\n<Relationships xmlns=\"" + REL_NS + "\">"
            + "<Relationship Id=\"rId1\" Type=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships/styles\" Target=\"styles.xml\"/>"
            + "<Relationship Id=\"rId2\" Type=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships/sharedStrings\" Target=\"sharedStrings.xml\"/>"
            + "</Relationships>"));
        StyleSheet styles = new StyleSheet();
        styles.ensureDefaultStyle();
        p.putEntry("xl/styles.xml", bytes(styles.toXml()));
        p.putEntry("xl/sharedStrings.xml", bytes("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\r\n"
            + "<sst xmlns=\"http://schemas.openxmlformats.org/spreadsheetml/2006/main\" count=\"0\" uniqueCount=\"0\"/>"));
        return p;
    }

    private static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    // ---------------------------------------------------------------- sheets

    /** The worksheet of the name (case-insensitive), or null. */
    public Worksheet getWorksheet(String name) {
        for (int i = 0; i < worksheets.size(); i++) {
            Worksheet ws = (Worksheet) worksheets.get(i);
            if (ws != null && ws.getName().equalsIgnoreCase(name))
                return ws;
        }
        return null;
    }

    public Vector getSheetNames() {
        Vector names = new Vector();
        for (int i = 0; i < worksheets.size(); i++) {
            Worksheet ws = (Worksheet) worksheets.get(i);
            if (ws != null)
                names.add(ws.getName());
        }
        return names;
    }

    /** The named sheet as a table, with the header and orientation settings of the options. */
    public Sheet getSheet(String name) throws ProviderException {
        if (getWorksheet(name) == null)
            throw JapaneseMessages.createError("ExcelException", "Sheet not exist: {0}", name);
        return new Sheet(getWorksheet(name).getName(), new ExcelSource(this, options), options, false);
    }

    /** Adds an empty sheet at the end; a sheet of that name must not exist yet. */
    public Sheet addSheet(String name) throws ProviderException {
        if (StringUtil.isEmpty(name) || name.length() > 31 || name.matches(".*[\\[\\]:*?/\\\\].*"))
            throw JapaneseMessages.createError("ExcelException", "Sheet is invalid: {0}", name);
        if (getWorksheet(name) != null)
            throw JapaneseMessages.createError("ExcelException", "The \"{0}\" sheet already exists", name);
        int sheetId = 0;
        for (int i = 0; i < sheetIds.size(); i++)
            sheetId = Math.max(sheetId, StringUtil.toInt((String) sheetIds.get(i), 0));
        int number = 1;
        while (pkg.contains("xl/worksheets/sheet" + number + ".xml") || sheetPaths.contains("xl/worksheets/sheet" + number + ".xml"))
            number++;
        int relation = 1;
        while (relationExists("rId" + relation))
            relation++;
        Worksheet ws = new Worksheet(this, name, worksheets.size());
        worksheets.add(ws);
        sheetPaths.add("xl/worksheets/sheet" + number + ".xml");
        sheetIds.add(String.valueOf(sheetId + 1));
        sheetRelationIds.add("rId" + relation);
        relations.add("rId" + relation, SHEET_TYPE, "worksheets/sheet" + number + ".xml");
        return getSheet(name);
    }

    private boolean relationExists(String id) {
        for (int i = 0; i < relations.size(); i++) {
            if (relations.getIdAt(i).equals(id))
                return true;
        }
        return false;
    }

    /** Removes the named sheet; false when there is none. */
    public boolean removeSheet(String name) {
        for (int i = 0; i < worksheets.size(); i++) {
            Worksheet ws = (Worksheet) worksheets.get(i);
            if (ws != null && ws.getName().equalsIgnoreCase(name)) {
                worksheets.set(i, null);
                spreadSheet.removeGrid(i);
                removedPaths.add(sheetPaths.get(i));
                return true;
            }
        }
        return false;
    }

    /** The reference a defined name stands for ("Sheet1!$A$1:$C$9"), or "" when there is no such name. */
    public String resolveName(String name) {
        if (StringUtil.isEmpty(name))
            return "";
        String text = (String) definedNames.get(name.toUpperCase());
        return text == null ? "" : text;
    }

    public SpreadSheet getSpreadSheet() {
        return spreadSheet;
    }

    public StyleSheet getStyleSheet() {
        return styleSheet;
    }

    public SharedStringTable2 getSharedStrings() {
        return sharedStrings;
    }

    /** Sheet parts are read tolerantly: elements left open are closed at their parent's end. */
    public boolean isAutoClose() {
        return true;
    }

    /** Rows and columns inserted inside a table take the formats of the row or column before them. */
    public boolean isCopyFormatOnInsert() {
        return true;
    }

    public boolean isDate1904() {
        return date1904;
    }

    /** The formula errors reported while calculating, when IgnoreCalcError lets calculation go on. */
    public Vector getErrors() {
        return errors;
    }

    /** Calculates the formulas whose inputs changed (and those entered since the last calculation). */
    public void recalculate() throws ProviderException {
        try {
            spreadSheet.calculate(false);
        } catch (ExcelException ex) {
            throw JapaneseMessages.createError("ExcelException", "Formula error: {0}", ex.getMessage());
        }
    }

    // ---------------------------------------------------------------- saving

    /**
     * Writes the workbook into its file. keepLayout writes each sheet with the elements it was read with
     * (else the sheets are rebuilt from the model).
     */
    public void save(boolean keepLayout) throws ProviderException {
        if (!loaded)
            throw JapaneseMessages.createError("ExcelException", "The workbook is not loaded.");
        if (options.useStream || StringUtil.isEmpty(options.fileName))
            throw JapaneseMessages.createError("ExcelException", "The stream data could not be modified");
        try {
            String dir = workbookPath.substring(0, workbookPath.lastIndexOf('/') + 1);
            String types = XmlHandler.decode(pkg.getEntry("[Content_Types].xml").data);
            for (int i = 0; i < removedPaths.size(); i++) {
                String path = (String) removedPaths.get(i);
                pkg.removeEntry(path);
                String sheetDir = path.substring(0, path.lastIndexOf('/') + 1);
                pkg.removeEntry(sheetDir + "_rels/" + path.substring(sheetDir.length()) + ".rels");
                types = removeOverride(types, "/" + path);
            }
            sharedStrings.clear();
            StringBuffer sheetsXml = new StringBuffer("<sheets>");
            Vector keptRelations = new Vector();
            for (int i = 0; i < worksheets.size(); i++) {
                Worksheet ws = (Worksheet) worksheets.get(i);
                if (ws == null)
                    continue;
                String path = (String) sheetPaths.get(i);
                int number = StringUtil.toInt(path.replaceAll(".*?(\\d+)\\.xml$", "$1"), i + 1);
                ws.writeRelationships(pkg, number);
                StringBuffer xml = new StringBuffer();
                ws.writeXml(xml, keepLayout && ws.isLoaded());
                pkg.putEntry(path, bytes(xml.toString()));
                types = ensureOverride(types, "/" + path, SHEET_CONTENT);
                sheetsXml.append("<sheet name=\"").append(ExcelUtils.escapeXml(ws.getName())).append("\" sheetId=\"")
                    .append(sheetIds.get(i)).append("\"");
                if (!ws.isVisible())
                    sheetsXml.append(" state=\"hidden\"");
                sheetsXml.append(" r:id=\"").append(sheetRelationIds.get(i)).append("\"/>");
                keptRelations.add(sheetRelationIds.get(i));
            }
            sheetsXml.append("</sheets>");
            types = ensurePartTypes(types);

            pkg.putEntry(stylesPath, bytes(styleSheet.toXml()));
            if (sharedStringsPath == null) {
                sharedStringsPath = dir + "sharedStrings.xml";
                int relation = 1;
                while (relationExists("rId" + relation))
                    relation++;
                relations.add("rId" + relation, "http://schemas.openxmlformats.org/officeDocument/2006/relationships/sharedStrings", "sharedStrings.xml");
                types = ensureOverride(types, "/" + sharedStringsPath, "application/vnd.openxmlformats-officedocument.spreadsheetml.sharedStrings+xml");
            }
            pkg.putEntry(sharedStringsPath, bytes("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\r\n" + sharedStrings.getText()));

            // the calculation chain is rebuilt by Excel; a stale one makes it repair the file
            StringBuffer rels = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\r\n<Relationships xmlns=\"" + REL_NS + "\">");
            for (int i = 0; i < relations.size(); i++) {
                String id = relations.getIdAt(i);
                String type = relations.getTypeById(id);
                String target = relations.getTargetById(id);
                if (type.equals(SHEET_TYPE) && !keptRelations.contains(id))
                    continue;
                if (type.endsWith("/calcChain")) {
                    pkg.removeEntry(resolve(dir, target));
                    types = removeOverride(types, "/" + resolve(dir, target));
                    continue;
                }
                rels.append("<Relationship Id=\"").append(id).append("\" Type=\"").append(type).append("\" Target=\"")
                    .append(target).append("\"/>");
            }
            rels.append("</Relationships>");
            pkg.putEntry(dir + "_rels/" + workbookPath.substring(dir.length()) + ".rels", bytes(rels.toString()));

            int start = workbookXml.indexOf("<sheets");
            int end = workbookXml.indexOf("</sheets>");
            int close = workbookXml.indexOf("/>", start);
            if (start >= 0 && end >= 0)
                workbookXml = workbookXml.substring(0, start) + sheetsXml + workbookXml.substring(end + 9);
            else if (start >= 0 && close >= 0)
                workbookXml = workbookXml.substring(0, start) + sheetsXml + workbookXml.substring(close + 2);
            workbookXml = applyWorkbookSettings(workbookXml);
            pkg.putEntry(workbookPath, bytes(workbookXml));
            pkg.putEntry("[Content_Types].xml", bytes(types));
            pkg.save(options.fileName);
            removedPaths.clear();
        } catch (ExcelException ex) {
            throw JapaneseMessages.createError("ExcelException", "Cannot save the workbook: {0}", ex.getMessage());
        }
    }

    /** Declares the content types of the parts the sheets write (comments, drawings, tables...). */
    private String ensurePartTypes(String types) {
        Vector names = pkg.getNames();
        for (int i = 0; i < names.size(); i++) {
            String name = (String) names.get(i);
            if (name.endsWith(".vml"))
                types = ensureDefault(types, "vml", "application/vnd.openxmlformats-officedocument.vmlDrawing");
            else if (name.endsWith(".bin") && name.indexOf("printerSettings") >= 0)
                types = ensureDefault(types, "bin", "application/vnd.openxmlformats-officedocument.spreadsheetml.printerSettings");
            else if (name.matches("xl/comments\\d+\\.xml"))
                types = ensureOverride(types, "/" + name, "application/vnd.openxmlformats-officedocument.spreadsheetml.comments+xml");
            else if (name.matches("xl/tables/table\\d+\\.xml"))
                types = ensureOverride(types, "/" + name, "application/vnd.openxmlformats-officedocument.spreadsheetml.table+xml");
            else if (name.matches("xl/drawings/drawing\\d+\\.xml"))
                types = ensureOverride(types, "/" + name, "application/vnd.openxmlformats-officedocument.drawing+xml");
            else if (name.matches("xl/charts/chart[\\d_]+\\.xml"))
                types = ensureOverride(types, "/" + name, "application/vnd.openxmlformats-officedocument.drawingml.chart+xml");
        }
        return types;
    }

    private static String ensureOverride(String types, String partName, String contentType) {
        if (types.indexOf("PartName=\"" + partName + "\"") >= 0)
            return types;
        int end = types.lastIndexOf("</Types>");
        return types.substring(0, end) + "<Override PartName=\"" + partName + "\" ContentType=\"" + contentType + "\"/>" + types.substring(end);
    }

    private static String ensureDefault(String types, String extension, String contentType) {
        if (types.toLowerCase().indexOf("extension=\"" + extension + "\"") >= 0)
            return types;
        int end = types.lastIndexOf("</Types>");
        return types.substring(0, end) + "<Default Extension=\"" + extension + "\" ContentType=\"" + contentType + "\"/>" + types.substring(end);
    }

    private static String removeOverride(String types, String partName) {
        int at = types.indexOf("PartName=\"" + partName + "\"");
        if (at < 0)
            return types;
        int start = types.lastIndexOf("<Override", at);
        int end = types.indexOf("/>", at);
        return start < 0 || end < 0 ? types : types.substring(0, start) + types.substring(end + 2);
    }

    /** Saves the workbook and closes it. */
    public void saveAndClose(boolean keepLayout) throws ProviderException {
        save(keepLayout);
        release();
        Workbooks.forget(this);
    }

    /** Drops the model of the workbook; a workbook kept under a handle is given up too. */
    public void release() {
        closed = true;
        loaded = false;
        worksheets.clear();
        sheetPaths.clear();
        pkg = null;
        spreadSheet.reset();
        Workbooks.forget(this);
    }

    // ---------------------------------------------------------------- workbook.xml settings (Workbook2)

    private Vector attributeEdits = new Vector();
    private Vector nameEdits = new Vector();

    /** The package the workbook was read from; null before load. */
    ZipPackage getPackage() {
        return pkg;
    }

    /** Sets an attribute of an element of workbook.xml (calcPr fullCalcOnLoad, workbookView activeTab...); save writes it. */
    void setWorkbookAttribute(String element, String attribute, String value) {
        attributeEdits.add(new String[] { element, attribute, value });
    }

    /** The defined names (upper-cased). */
    Vector getDefinedNameList() {
        return new Vector(definedNames.keySet());
    }

    /** Defines a global name for the reference, or removes the global name when text is null; save writes it. */
    void setDefinedName(String name, String text) {
        String key = name.toUpperCase();
        if (text == null) {
            definedNames.remove(key);
            spreadSheet.removeName(key);
        } else {
            definedNames.put(key, text);
            spreadSheet.defineName(name, text, true, "");
        }
        nameEdits.add(new String[] { name, text });
    }

    private String applyWorkbookSettings(String xml) {
        for (int i = 0; i < attributeEdits.size(); i++) {
            String[] edit = (String[]) attributeEdits.get(i);
            int start = xml.indexOf("<" + edit[0] + " ");
            if (start < 0)
                start = xml.indexOf("<" + edit[0] + "/");
            if (start < 0) {
                int end = xml.indexOf("</definedNames>");
                end = end >= 0 ? end + 15 : xml.indexOf("</sheets>") + 9;
                if (end < 9 || !edit[0].equals("calcPr"))
                    continue;
                xml = xml.substring(0, end) + "<calcPr/>" + xml.substring(end);
                start = end;
            }
            int close = xml.indexOf('>', start);
            String tag = xml.substring(start, close);
            String attr = " " + edit[1] + "=\"";
            int at = tag.indexOf(attr);
            if (at >= 0)
                tag = tag.substring(0, at) + tag.substring(tag.indexOf('"', at + attr.length()) + 1);
            boolean empty = tag.endsWith("/");
            if (empty)
                tag = tag.substring(0, tag.length() - 1);
            tag = tag + attr + edit[2] + "\"" + (empty ? "/" : "");
            xml = xml.substring(0, start) + tag + xml.substring(close);
        }
        attributeEdits.clear();
        for (int i = 0; i < nameEdits.size(); i++) {
            String[] edit = (String[]) nameEdits.get(i);
            String open = "<definedName name=\"" + ExcelUtils.escapeXml(edit[0]) + "\"";
            int at = xml.indexOf(open + ">");
            if (at < 0)
                at = xml.indexOf(open + " ");
            while (at >= 0 && xml.substring(at, xml.indexOf('>', at)).indexOf("localSheetId") >= 0)
                at = xml.indexOf(open, at + 1);
            if (at >= 0)
                xml = xml.substring(0, at) + xml.substring(xml.indexOf("</definedName>", at) + 14);
            if (edit[1] != null) {
                String element = open + ">" + ExcelUtils.escapeXml(edit[1]) + "</definedName>";
                int end = xml.indexOf("</definedNames>");
                if (end >= 0) {
                    xml = xml.substring(0, end) + element + xml.substring(end);
                } else {
                    int sheets = xml.indexOf("</sheets>");
                    xml = xml.substring(0, sheets + 9) + "<definedNames>" + element + "</definedNames>" + xml.substring(sheets + 9);
                }
            }
        }
        nameEdits.clear();
        return xml.replace("<definedNames></definedNames>", "");
    }

    // ---------------------------------------------------------------- WorkbookContext

    private Worksheet sheetAt(int index) {
        return index >= 0 && index < worksheets.size() ? (Worksheet) worksheets.get(index) : null;
    }

    public String getSheetName(int sheetIndex) {
        Worksheet ws = sheetAt(sheetIndex);
        return ws == null ? null : ws.getName();
    }

    public int indexOfSheet(String sheetName) {
        for (int i = 0; i < worksheets.size(); i++) {
            Worksheet ws = (Worksheet) worksheets.get(i);
            if (ws != null && ws.getName().equalsIgnoreCase(sheetName))
                return i;
        }
        return -1;
    }

    public Object getValue(int sheet, int row, int col) {
        Worksheet ws = sheetAt(sheet);
        if (ws == null)
            return null;
        Object value = ws.getCellValue(row, col);
        if (value == null || value.toString().length() == 0)
            return null;
        int type = ws.getStyleIndex(row, col);
        if (type == 1) {
            double[] number = { 0 };
            if (ExcelValues.tryParseDouble(value.toString(), number))
                return Double.valueOf(number[0]);
        } else if (type == 2) {
            return Boolean.valueOf(value.toString().equals("1") || value.toString().equalsIgnoreCase("true"));
        }
        return value.toString();
    }

    public int getLastRow(int sheet) {
        Worksheet ws = sheetAt(sheet);
        return ws == null ? -1 : ws.getDataRange().lastRow;
    }

    public int getLastColumn(int sheet) {
        Worksheet ws = sheetAt(sheet);
        return ws == null ? -1 : ws.getDataRange().lastColumn;
    }

    public void setCellText(int sheet, int row, int col, String text) {
        Worksheet ws = sheetAt(sheet);
        if (ws != null)
            ws.setCellValue(row, col, text);
    }

    public void setCellType(int sheet, int row, int col, int type) {
        Worksheet ws = sheetAt(sheet);
        if (ws != null)
            ws.setCellType(row, col, type);
    }

    // ---------------------------------------------------------------- SheetListener

    public void reportError(int code, String message) {
        errors.add(code + ": " + message);
    }

    /** A function the engine does not know has no value: #NAME?. */
    public Object invoke(Object[] args) {
        return ErrorValues.NAME_ERROR.getErrorText();
    }

    /** Notices of the engine are not acted upon by a workbook. */
    public void notify(String name, String description, String[] parameters) {
    }
}
