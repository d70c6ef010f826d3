package RenvaLin;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The streaming .xlsx reader: a small workbook built here with java.util.zip is read through
 * XlsxSheetReader (sheets, tables, defined names, rows and cell types), plus the rules of the
 * markup tokenizer and the cell reference and number format helpers it rests on.
 */
public class XlsxReaderTest {
    private static File book;

    private static final String NS = "xmlns=\"http://schemas.openxmlformats.org/spreadsheetml/2006/main\" "
            + "xmlns:r=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships\"";

    @BeforeAll
    static void buildWorkbook() throws Exception {
        book = File.createTempFile("xlsxreader", ".xlsx");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(book))) {
            put(zip, "[Content_Types].xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                    + "<Types xmlns=\"http://schemas.openxmlformats.org/package/2006/content-types\">"
                    + "<Default Extension=\"xml\" ContentType=\"application/xml\"/></Types>");
            put(zip, "xl/workbook.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\r\n"
                    + "<x:workbook " + NS.replace("xmlns=", "xmlns:x=") + "><x:workbookPr date1904=\"0\"/><x:sheets>"
                    + "<x:sheet name=\"Data\" sheetId=\"1\" r:id=\"rId1\"/>"
                    + "<x:sheet name=\"Q&amp;A\" sheetId=\"2\" state=\"hidden\" r:id=\"rId2\"/></x:sheets>"
                    + "<x:definedNames><x:definedName name=\"Amounts\">Data!$B$1:$B$3</x:definedName>"
                    + "<x:definedName name=\"Local\" localSheetId=\"0\">Data!$A$2</x:definedName>"
                    + "<x:definedName name=\"Broken\">#REF!$A$1</x:definedName>"
                    + "<x:definedName name=\"_xlnm.Print_Area\" localSheetId=\"0\">Data!$A$1:$C$3</x:definedName>"
                    + "</x:definedNames></x:workbook>");
            put(zip, "xl/_rels/workbook.xml.rels", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                    + "<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\">"
                    + "<Relationship Id=\"rId1\" Type=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships/worksheet\" Target=\"worksheets/sheet1.xml\"/>"
                    + "<Relationship Id=\"rId2\" Type=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships/worksheet\" Target=\"/xl/worksheets/sheet2.xml\"/>"
                    + "<Relationship Id=\"rId3\" Type=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships/styles\" Target=\"styles.xml\"/>"
                    + "</Relationships>");
            put(zip, "xl/sharedStrings.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                    + "<sst " + NS + " count=\"4\" uniqueCount=\"4\">"
                    + "<si><t>Name</t></si>"
                    + "<si><t>Amount</t></si>"
                    + "<si><r><rPr><b/></rPr><t>Fish </t></r><r><t xml:space=\"preserve\">&amp; Chips</t></r>"
                    + "<rPh sb=\"0\" eb=\"1\"><t>ignored</t></rPh></si>"
                    + "<si><t>\u65e5\u672c\u8a9e_x0041_</t></si></sst>");
            put(zip, "xl/styles.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                    + "<styleSheet " + NS + "><numFmts count=\"1\"><numFmt numFmtId=\"164\" formatCode=\"yyyy\\-mm\\-dd\"/></numFmts>"
                    + "<cellStyleXfs count=\"1\"><xf numFmtId=\"0\"/></cellStyleXfs>"
                    + "<cellXfs count=\"4\"><xf numFmtId=\"0\" fontId=\"0\"/><xf numFmtId=\"164\" applyNumberFormat=\"1\"/>"
                    + "<xf numFmtId=\"2\"/><xf numFmtId=\"49\"/></cellXfs></styleSheet>");
            StringBuilder sheet1 = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<worksheet " + NS + ">"
                    + "<dimension ref=\"A1:C4\"/><sheetViews><sheetView workbookViewId=\"0\"><selection sqref=\"A1\"/></sheetView></sheetViews>"
                    + "<sheetData>"
                    + "<row r=\"1\" spans=\"1:3\"><c r=\"A1\" t=\"s\"><v>0</v></c><c r=\"B1\" t=\"s\"><v>1</v></c><c r=\"C1\" t=\"inlineStr\"><is><t>When</t></is></c></row>"
                    + "<row r=\"2\"><c r=\"A2\" t=\"s\"><v>2</v></c><c r=\"B2\" s=\"2\"><v>12.5</v></c><c r=\"C2\" s=\"1\"><v>45292</v></c></row>"
                    + "<row r=\"4\"><c r=\"A4\" t=\"s\"><v>3</v></c><c r=\"B4\" t=\"b\"><v>1</v></c>"
                    + "<c r=\"C4\" t=\"str\"><f>A4&amp;\"!\"</f><v>a &lt;b&gt; c</v></c></row>"
                    + "</sheetData><tableParts count=\"1\"><tablePart r:id=\"rId1\"/></tableParts></worksheet>");
            put(zip, "xl/worksheets/sheet1.xml", sheet1.toString());
            put(zip, "xl/worksheets/_rels/sheet1.xml.rels", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                    + "<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\">"
                    + "<Relationship Id=\"rId1\" Type=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships/table\" Target=\"../tables/table1.xml\"/>"
                    + "</Relationships>");
            put(zip, "xl/tables/table1.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                    + "<table " + NS + " id=\"1\" name=\"Table1\" displayName=\"Sales\" ref=\"A1:C4\"><autoFilter ref=\"A1:C4\"/></table>");
            // No dimension, names with the workbook's prefix and cells without references: read in list mode.
            put(zip, "xl/worksheets/sheet2.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                    + "<x:worksheet xmlns:x=\"http://schemas.openxmlformats.org/spreadsheetml/2006/main\"><x:sheetData>"
                    + "<x:row r=\"2\"><x:c><x:v>7</x:v></x:c><x:c t=\"inlineStr\"><x:is><x:t>line1\r\nline2</x:t></x:is></x:c></x:row>"
                    + "<x:row r=\"4\"><x:c r=\"C4\"><x:v>-1.5E3</x:v></x:c></x:row>"
                    + "</x:sheetData></x:worksheet>");
        }
    }

    @AfterAll
    static void removeWorkbook() {
        if (book != null) book.delete();
    }

    private static void put(ZipOutputStream zip, String name, String content) throws Exception {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(content.getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
    }

    /** Collects the rows given to a RowCallback. */
    static class Rows implements RowCallback {
        final List<Object[]> rows = new ArrayList<Object[]>();
        boolean arrayMode;
        int[] dimension;

        public void onRow(Object[] row) {
            rows.add(row);
        }

        public void setArrayMode(boolean arrayMode) {
            this.arrayMode = arrayMode;
        }

        public void setColumnType(int column, int type) {
        }

        public void setDimension(int firstRow, int lastColumn, int lastRow, int firstColumn) {
            dimension = new int[] { firstRow, lastColumn, lastRow, firstColumn };
        }
    }

    private static Rows read(XlsxSheetReader reader, String sheet, Settings settings) throws Exception {
        Rows rows = new Rows();
        if (settings != null) reader.setSettings(settings);
        reader.readSheet(sheet, rows);
        while (reader.hasNext()) {
        }
        return rows;
    }

    @Test
    void listsSheetsTablesAndNames() throws Exception {
        XlsxSheetReader reader = new XlsxSheetReader(book.getPath(), true, true);
        try {
            SheetInfo[] sheets = reader.getSheets();
            assertEquals(2, sheets.length);
            assertEquals("Data", sheets[0].name);
            assertFalse(sheets[0].hidden);
            assertEquals("Q&A", sheets[1].name);
            assertTrue(sheets[1].hidden);
            assertEquals(2, sheets[1].id);

            Hashtable<String, String> tables = reader.getTableNames();
            assertEquals("Data!A1:C4", tables.get("Sales"));
            assertEquals(1, tables.size());

            Hashtable<String, String> names = reader.getNamedRanges();
            assertEquals("Data!$B$1:$B$3", names.get("amounts"));
            assertEquals("Data!$A$2", names.get("data!local"));
            assertFalse(names.containsKey("broken"));
            assertEquals(2, names.size());
            assertEquals("Data!$B$1:$B$3", reader.resolveDefinedName("Amounts"));
        } finally {
            reader.close();
        }
    }

    @Test
    void readsRowsWithTypesInArrayMode() throws Exception {
        XlsxSheetReader reader = new XlsxSheetReader(book.getPath(), false);
        try {
            Settings settings = new Settings();
            settings.trimValues = false;
            Rows rows = read(reader, "Data", settings);
            assertTrue(rows.arrayMode);
            assertArrayEquals(new int[] { 1, 3, 4, 1 }, rows.dimension);
            assertEquals(4, rows.rows.size());
            assertArrayEquals(new Object[] { 1, "Name", "Amount", "When" }, rows.rows.get(0));
            Object[] r2 = rows.rows.get(1);
            assertEquals(2, r2[0]);
            assertEquals("Fish & Chips", r2[1]);
            assertEquals(12.5, r2[2]);
            assertTrue(r2[3] instanceof java.sql.Date);
            Calendar cal = Calendar.getInstance();
            cal.setTime((java.util.Date) r2[3]);
            assertEquals(2024, cal.get(Calendar.YEAR));
            assertEquals(Calendar.JANUARY, cal.get(Calendar.MONTH));
            assertEquals(1, cal.get(Calendar.DAY_OF_MONTH));
            // The missing row 3 comes as an empty row.
            assertArrayEquals(new Object[] { 3, null, null, null }, rows.rows.get(2));
            assertArrayEquals(new Object[] { 4, "\u65e5\u672c\u8a9eA", Boolean.TRUE, "a <b> c" }, rows.rows.get(3));
            // the next sheet on the same reader has no dimension: it is read in list mode, with all its cells
            Rows next = read(reader, "q&a", null);
            assertFalse(next.arrayMode);
            assertArrayEquals(new Object[] { 4, null, null, -1500.0 }, next.rows.get(3));
        } finally {
            reader.close();
        }
    }

    @Test
    void readsRowsInListModeFromAStream() throws Exception {
        XlsxSheetReader reader;
        try (FileInputStream in = new FileInputStream(book)) {
            reader = new XlsxSheetReader(in, false);
        }
        try {
            Rows rows = read(reader, "q&a", null);
            assertFalse(rows.arrayMode);
            assertEquals(4, rows.rows.size());
            assertArrayEquals(new Object[] { 1 }, rows.rows.get(0));
            // Cells without a reference take the next column.
            assertArrayEquals(new Object[] { 2, 7.0, "line1\r\nline2" }, rows.rows.get(1));
            assertArrayEquals(new Object[] { 3 }, rows.rows.get(2));
            assertArrayEquals(new Object[] { 4, null, null, -1500.0 }, rows.rows.get(3));
        } finally {
            reader.close();
        }
    }

    @Test
    void readsAnErrorInADateCellAsItsText() throws Exception {
        File errors = File.createTempFile("xlsxerrors", ".xlsx");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(errors))) {
            put(zip, "xl/workbook.xml", "<workbook " + NS + "><sheets><sheet name=\"S\" sheetId=\"1\" r:id=\"rId1\"/></sheets></workbook>");
            put(zip, "xl/_rels/workbook.xml.rels", "<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\">"
                    + "<Relationship Id=\"rId1\" Type=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships/worksheet\" Target=\"worksheets/sheet1.xml\"/>"
                    + "<Relationship Id=\"rId2\" Type=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships/styles\" Target=\"styles.xml\"/></Relationships>");
            put(zip, "xl/styles.xml", "<styleSheet " + NS + "><cellXfs count=\"2\"><xf numFmtId=\"0\"/><xf numFmtId=\"14\" applyNumberFormat=\"1\"/></cellXfs></styleSheet>");
            put(zip, "xl/worksheets/sheet1.xml", "<worksheet " + NS + "><dimension ref=\"A1:A2\"/><sheetData>"
                    + "<row r=\"1\"><c r=\"A1\" s=\"1\"><v>45292</v></c></row>"
                    + "<row r=\"2\"><c r=\"A2\" s=\"1\" t=\"e\"><v>#N/A</v></c></row></sheetData></worksheet>");
        }
        XlsxSheetReader reader = new XlsxSheetReader(errors.getPath(), false);
        try {
            Rows rows = read(reader, "S", null);
            assertTrue(rows.rows.get(0)[1] instanceof java.sql.Date);
            assertArrayEquals(new Object[] { 2, "#N/A" }, rows.rows.get(1));
        } finally {
            reader.close();
            errors.delete();
        }
    }

    @Test
    void rejectsUnknownSheet() throws Exception {
        XlsxSheetReader reader = new XlsxSheetReader(book.getPath(), false);
        try {
            assertThrows(ProviderException.class, () -> reader.readSheet("Nope", new Rows()));
        } finally {
            reader.close();
        }
    }

    @Test
    void workbookReaderResolvesNamesAndReadsRanges() throws Exception {
        WorkbookReader workbook = new WorkbookReader(book.getPath(), false);
        assertEquals("A1:C4", workbook.getDimension("Data"));
        assertNull(workbook.getDimension("Amounts"));
        assertEquals("Data#B1:B3", workbook.resolveCustomName("Amounts"));
        assertEquals("Data#A1:C4", workbook.resolveCustomName("Sales"));
        assertNull(workbook.resolveCustomName("Data"));
        assertNull(workbook.resolveCustomName("Nothing"));

        RowReader rows = workbook.readRows("q1", "Data#A2:C4", -1, 1, null, new Settings());
        rows.open();
        assertEquals(2, rows.getFirstRow().index);
        assertTrue(rows.next());
        // Row 2 is skipped by top = 1; the empty row 3 comes before row 4.
        assertArrayEquals(new Object[] { 3, null, null, null }, rows.getValues());
        assertTrue(rows.next());
        assertEquals(4, rows.getValues()[0]);
        assertFalse(rows.next());
        rows.close();

        ReadOptions options = new ReadOptions();
        options.skipTop = 1;
        RowReader sheet = workbook.openSheet("Data", options);
        sheet.open();
        DataRange used = sheet.getDataRange();
        assertEquals(1, used.firstColumn);
        assertEquals(3, used.lastColumn);
        assertEquals(1, used.minRow);
        assertEquals(4, used.maxRow);
        assertEquals(4, sheet.getColumnTypes().length);
        assertEquals("C", sheet.getColumnTypes()[3].getName());
        assertTrue(sheet.next());
        assertEquals(2, sheet.getValues()[0]);
        sheet.close();

        RowReader limited = workbook.readRows("q2", "Data", 2, 0, null, new Settings());
        limited.open();
        int count = 0;
        while (limited.next()) count++;
        limited.close();
        assertEquals(2, count);
    }

    /** Records the events of a MarkupTokenizer. */
    static class Events implements TokenHandler {
        final StringBuilder log = new StringBuilder();
        MarkupTokenizer tokenizer;

        public void onStartTag(String p, String local, String q, boolean empty) {
            log.append('<').append(local);
        }

        public void onEndTag(String p, String local, String q, boolean empty) {
            log.append("</").append(local).append(empty ? "/" : "").append('>');
        }

        public void onAttribute(String name) {
            log.append(' ').append(name).append('=').append(tokenizer.getValue());
        }

        public void onText(String text) {
            log.append('[').append(text).append(']');
        }

        public void onWhitespace(String text) {
            log.append('{').append(text.length()).append('}');
        }

        public void onEntity(String name, String[] value) {
        }

        public void onProcessingInstruction(String text) {
            log.append("?");
        }

        public void onComment(String text) {
            log.append("#").append(text);
        }

        public void onCData(String tag, String body) {
            log.append("CDATA(").append(body).append(')');
        }

        public void onDeclaration(String text) {
        }
    }

    private static String tokenize(String xml, int entityFlags, int pieceSize) {
        Events events = new Events();
        MarkupTokenizer tokenizer = new MarkupTokenizer(events, null);
        events.tokenizer = tokenizer;
        tokenizer.setEntityFlags(entityFlags);
        for (int i = 0; i < xml.length(); i += pieceSize) {
            tokenizer.feed(xml.substring(i, Math.min(xml.length(), i + pieceSize)));
        }
        return events.log.toString();
    }

    @Test
    void tokenizerReportsTagsAttributesTextAndEntities() {
        String xml = "<?xml version=\"1.0\"?><a x=\"1\" y='t&amp;u'><b/><c k=\"v\"/>one &lt;two&gt;<!--n--><d>_x0041_</d></a>";
        String expected = "?<a x=1 y=t&u<b</b/><c k=v</c/>[one ][<][two][>]#n<d[_x0041_]</d></a>";
        assertEquals(expected, tokenize(xml, 1, xml.length()));
        // The same events whatever the pieces the document comes in.
        for (int size = 1; size < 12; size++) {
            assertEquals(expected, tokenize(xml, 1, size), "pieces of " + size);
        }
        // Flag 2 decodes the _xHHHH_ escapes and leaves the entities.
        assertEquals("<d[A][&amp;]</d>", tokenize("<d>_x0041_&amp;</d>", 2, 100));
        // After reset the tokenizer starts over with the next document.
        Events events = new Events();
        MarkupTokenizer again = new MarkupTokenizer(events, null);
        events.tokenizer = again;
        again.feed("<a>x</a>");
        again.reset();
        again.feed("<b>y</b>");
        assertEquals("<a[x]</a><b[y]</b>", events.log.toString());
    }

    @Test
    void cellReferences() {
        assertArrayEquals(new int[] { 7, 2 }, CellRefUtil.parseCell("B7"));
        assertArrayEquals(new int[] { 10, 28 }, CellRefUtil.parseCell("$AB$10"));
        assertArrayEquals(new int[] { 1048576, 16384 }, CellRefUtil.parseCell("XFD1048576"));
        assertThrows(IllegalArgumentException.class, () -> CellRefUtil.parseCell("A0"));
        assertThrows(IllegalArgumentException.class, () -> CellRefUtil.parseCell("XFE1"));
        assertThrows(IllegalArgumentException.class, () -> CellRefUtil.parseCell("$A"));
        assertEquals(3, CellRefUtil.parseColumn("C12"));
        assertEquals(703, CellRefUtil.parseColumn("AAA"));
        assertArrayEquals(new int[] { 2, 4, 10, 1 }, CellRefUtil.parseDimension("A2:D10"));
        assertArrayEquals(new int[] { 5, 3, 5, 3 }, CellRefUtil.parseDimension("C5"));
        assertEquals("Tom's", CellRefUtil.normalizeSheetName("'Tom''s'"));
        assertEquals("Data", CellRefUtil.quoteSheetName("Data"));
        assertEquals("'My Sheet'", CellRefUtil.quoteSheetName("My Sheet"));
        assertEquals("'AB12'", CellRefUtil.quoteSheetName("AB12"));
        assertTrue(CellUtil.isValid(new Dimension(1, 3, 4, 1)));
        assertFalse(CellUtil.isValid(new Dimension(1, 1, 1, 1)));
        assertFalse(CellUtil.isValid(null));
    }

    @Test
    void numberFormatTypes() {
        assertEquals(Types.DOUBLE, CellUtil.cellTypeOfFormat("General"));
        assertEquals(-99, CellUtil.cellTypeOfNumFmt("General"));
        assertEquals(Types.INTEGER, CellUtil.cellTypeOfFormat("#,##0"));
        assertEquals(Types.INTEGER, CellUtil.cellTypeOfFormat("#,##0 ;(#,##0)"));
        assertEquals(Types.DOUBLE, CellUtil.cellTypeOfFormat("0.00%"));
        assertEquals(Types.DOUBLE, CellUtil.cellTypeOfFormat("0.00E+00"));
        assertEquals(Types.DATE, CellUtil.cellTypeOfFormat("yyyy\\-mm\\-dd"));
        assertEquals(Types.DATE, CellUtil.cellTypeOfFormat("[$-409]mmmm d, yyyy;@"));
        assertEquals(Types.TIME, CellUtil.cellTypeOfFormat("h:mm AM/PM"));
        assertEquals(Types.TIME, CellUtil.cellTypeOfFormat("[h]:mm"));
        assertEquals(Types.TIMESTAMP, CellUtil.cellTypeOfFormat("m/d/yyyy h:mm"));
        assertEquals(Types.VARCHAR, CellUtil.cellTypeOfFormat("@"));
        assertEquals(Types.INTEGER, CellUtil.cellTypeOfFormat("\"$\"#,##0;[Red]\"-$\"#,##0"));
        assertTrue(CellUtil.matchesErrorType("FORMULA", "#DIV/0!"));
        assertFalse(CellUtil.matchesErrorType("FORMULA", "#hashtag"));
    }
}
