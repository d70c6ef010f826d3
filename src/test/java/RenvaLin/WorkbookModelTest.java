package RenvaLin;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Rules of the in-memory workbook model: cell addressing, the sparse cell grid, merged-range sets,
 * style lookup, and a workbook read, changed and saved through a sheet cursor.
 */
public class WorkbookModelTest {

    @TempDir
    File dir;

    @Test
    void rangeAddressesParseAndPrint() {
        CellRange r = CellRange.parse("Sheet1!$B$2:$D$9");
        assertEquals(1, r.firstRow);
        assertEquals(1, r.firstColumn);
        assertEquals(8, r.lastRow);
        assertEquals(3, r.lastColumn);
        assertEquals("B2:D9", r.getAddress());

        CellRange columns = CellRange.parse("AA:AB");
        assertEquals(1, columns.type);
        assertEquals(26, columns.firstColumn);
        assertEquals(-1, columns.firstRow);
        assertEquals("AA:AB", columns.getAddress());

        CellRange rows = CellRange.parse("3:5");
        assertEquals(2, rows.type);
        assertEquals("3:5", rows.getAddress());

        assertTrue(CellRange.parse("").isEmpty());
        assertEquals("XFD1048576", CellRange.cellName(1048575, 16383));
        assertThrows(ExcelException.class, () -> CellRange.parse("A0"));
    }

    @Test
    void sparseGridShiftsCellsOnInsertAndDelete() {
        SparseGrid grid = new SparseGrid();
        grid.setCell(2, 1, "b3");
        grid.setCell(4, 3, "d5");
        assertEquals("B3:D5", grid.toAddress());

        grid.insertRows(1, 2);
        assertNull(grid.getCell(2, 1));
        assertEquals("b3", grid.getCell(4, 1));
        assertEquals("d5", grid.getCell(6, 3));

        grid.deleteColumns(0, 1);
        assertEquals("b3", grid.getCell(4, 0));
        assertEquals("d5", grid.getCell(6, 2));

        grid.insertColumns(2, 1);
        grid.deleteRows(0, 4);
        assertEquals("b3", grid.getCell(0, 0));
        assertEquals("d5", grid.getCell(2, 3));

        // iteration stays inside the range it is given
        grid.setRange(new CellRange(0, 1, 10, 5));
        int[] row = { 0 };
        int[] col = { 0 };
        Object[] value = { null };
        assertTrue(grid.nextCell(row, col, value));
        assertEquals("d5", value[0]);
        assertEquals(2, row[0]);
        assertFalse(grid.nextCell(row, col, value));
    }

    @Test
    void rangeSetFindsUncoveredPiecesAndIntersections() {
        RangeSet set = new RangeSet(new Worksheet(new Workbook(new ExcelOptions()), "S", 0));
        set.add(new CellRange(1, 1, 1, 2));
        CellRange area = new CellRange(0, 0, 2, 2);

        Vector gaps = set.findGaps(area);
        int cells = 0;
        for (int i = 0; i < gaps.size(); i++) {
            CellRange gap = (CellRange) gaps.get(i);
            assertFalse(RangeSet.intersects(gap, set.get(0)), gap.getAddress());
            cells += gap.getRowCount() * gap.getColumnCount();
        }
        assertEquals(9 - 2, cells);

        assertEquals(1, set.findContained(area).size());
        assertTrue(RangeSet.contains(area, set.get(0)));
        assertFalse(RangeSet.intersects(new CellRange(2, 0, 2, 2), set.get(0)));

        set.clear();
        CellRange merged = new CellRange(0, 0);
        set.expandInto(new CellRange(0, 0, 1, 1), merged);
        assertEquals("A1:B2", merged.getAddress());
    }

    @Test
    void styleSheetResolvesFormatsFontsAndReusesCellFormats() {
        StyleSheet styles = new StyleSheet();
        styles.load(STYLES.getBytes(StandardCharsets.UTF_8));

        CellFormat2 date = styles.getStyle(2);
        assertEquals("yyyy\\-mm\\-dd", date.getFormatCode());
        assertTrue(ExcelSource.isDateFormat(date.getFormatCode()));
        assertEquals(1, styles.getStyle(1).getFontStyle()); // bold
        assertEquals("", styles.getStyle(0).getFormatCode()); // General
        assertEquals("0.00", new NumFmtTable().lookupNumFmt("2"));

        // an equal format maps to the existing cell format; a new number format is added after 164
        assertEquals(2, styles.addStyle(styles.getStyle(2)));
        CellFormat2 percent = styles.getStyle(0);
        percent.setFormatCode("0.0%");
        int index = styles.addStyle(percent);
        assertEquals(3, index);
        assertTrue(styles.toXml().contains("numFmtId=\"165\" formatCode=\"0.0%\""));

        assertEquals("Date&Time", StyleSheet.getFormatCategory("m/d/yyyy"));
        assertFalse(ExcelSource.isDateFormat("#,##0.00"));
        assertTrue(ExcelSource.isDateFormat("[h]:mm"));
    }

    @Test
    void xmlPartsKeepRawMarkupAndAttributes() {
        Relationships rels = new Relationships();
        rels.parse("<Relationships><Relationship Id=\"rId1\" Type=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships/styles\" Target=\"styles.xml\"/>"
            + "<Relationship Id=\"rId2\" Type=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships/table\" Target=\"../tables/table1.xml\"/></Relationships>");
        assertEquals("styles.xml", rels.getTargetByType(1));
        assertEquals(1, rels.getTargetsByType(5).size());
        assertThrows(ExcelException.class, () -> rels.getTargetById("rId9"));
        assertEquals("xl/tables/table1.xml", Workbook.resolve("xl/worksheets/", "../tables/table1.xml"));

        // a combined chart keeps each chart type with its own series
        String bar = "<c:barChart><c:barDir val=\"col\"/><c:ser><c:idx val=\"0\"/><c:order val=\"0\"/></c:ser><c:axId val=\"1\"/></c:barChart>";
        String line = "<c:lineChart><c:grouping val=\"standard\"/><c:ser><c:idx val=\"1\"/><c:order val=\"1\"/></c:ser><c:axId val=\"1\"/></c:lineChart>";
        ChartXmlBuilder chart = new ChartXmlBuilder(null);
        chart.parse("<c:chartSpace xmlns:c=\"http://schemas.openxmlformats.org/drawingml/2006/chart\"><c:chart><c:plotArea>" + bar + line
            + "</c:plotArea></c:chart></c:chartSpace>");
        assertTrue(chart.buildXml().contains("<c:plotArea>" + bar + line + "</c:plotArea>"), chart.buildXml());
    }

    @Test
    void workbookReadsUpdatesAndSavesThroughTheSheetCursor() throws Exception {
        File file = new File(dir, "book.xlsx");
        writeBook(file);

        ExcelOptions options = new ExcelOptions();
        options.fileName = file.getPath();
        options.hasHeaders = true;
        Workbook wb = Workbooks.open(options, false);
        wb.load();
        assertEquals("Data!$B$2:$B$3", wb.resolveName("amounts"));

        Sheet sheet = wb.getSheet("data");
        Vector<SheetColumn> columns = sheet.getColumns();
        assertEquals(3, columns.size());
        assertEquals("Item", columns.get(0).name);
        assertEquals("B", columns.get(1).internalName);

        RowCursor cursor = sheet.getCursor();
        assertEquals("A2:C3", cursor.bounds.getAddress());
        cursor.moveToRow(1);
        cursor.moveToColumn(1);
        assertEquals("double", cursor.getCellType());
        assertEquals("10", cursor.getField("double"));

        cursor.moveToColumn(1);
        cursor.setType("double");
        cursor.setValue("12");
        cursor.moveToRow(3);
        cursor.moveToColumn(0);
        cursor.setType("string");
        cursor.setValue("Pear");
        cursor.moveToColumn(1);
        cursor.setType("double");
        cursor.setValue("5");
        cursor.moveToColumn(2);
        cursor.setFormula("B4*2");
        wb.recalculate();
        wb.save(true);
        wb.release();

        Workbook again = Workbooks.open(options, false);
        again.load();
        RowCursor reread = again.getSheet("Data").getCursor();
        assertEquals("A2:C4", reread.bounds.getAddress());
        reread.moveToRow(1);
        reread.moveToColumn(2);
        assertEquals("24", reread.getField("double"));
        reread.moveToRow(3);
        reread.moveToColumn(0);
        assertEquals("Pear", reread.getField("string"));
        reread.moveToColumn(2);
        assertEquals("10", reread.getField("double"));

        reread.deleteRows(2, 1);
        assertEquals("A1:C3", again.getWorksheet("Data").getDataRange().getAddress());
        again.release();

        // a number format set on a cell leaves its value
        SheetSettings settings = new SheetSettings();
        settings.fileName = file.getPath();
        settings.keepFile = true;
        Workbook2 book = new Workbook2();
        SheetReader reader = new SheetReader(book, settings);
        reader.openWorkbook();
        reader.selectSheet("Data");
        reader.setColumn(1);
        reader.setRow(1);
        reader.setFormat("0.00");
        assertEquals("12", book.getCellValue());
        assertEquals("Number", book.getNumberFormatCategory());
        reader.closeWorkbook();
    }

    private static final String STYLES = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>"
        + "<styleSheet xmlns=\"http://schemas.openxmlformats.org/spreadsheetml/2006/main\">"
        + "<numFmts count=\"1\"><numFmt numFmtId=\"164\" formatCode=\"yyyy\\-mm\\-dd\"/></numFmts>"
        + "<fonts count=\"2\"><font><sz val=\"11\"/><name val=\"Calibri\"/></font><font><b/><sz val=\"11\"/><name val=\"Calibri\"/></font></fonts>"
        + "<fills count=\"2\"><fill><patternFill patternType=\"none\"/></fill><fill><patternFill patternType=\"gray125\"/></fill></fills>"
        + "<borders count=\"1\"><border><left/><right/><top/><bottom/><diagonal/></border></borders>"
        + "<cellStyleXfs count=\"1\"><xf numFmtId=\"0\" fontId=\"0\" fillId=\"0\" borderId=\"0\"/></cellStyleXfs>"
        + "<cellXfs count=\"3\"><xf numFmtId=\"0\" fontId=\"0\" fillId=\"0\" borderId=\"0\" xfId=\"0\"/>"
        + "<xf numFmtId=\"0\" fontId=\"1\" fillId=\"0\" borderId=\"0\" xfId=\"0\" applyFont=\"1\"/>"
        + "<xf numFmtId=\"164\" fontId=\"0\" fillId=\"0\" borderId=\"0\" xfId=\"0\" applyNumberFormat=\"1\"/></cellXfs>"
        + "<cellStyles count=\"1\"><cellStyle name=\"Normal\" xfId=\"0\" builtinId=\"0\"/></cellStyles></styleSheet>";

    private static void writeBook(File file) throws Exception {
        String head = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>";
        String[][] parts = {
            { "[Content_Types].xml", head + "<Types xmlns=\"http://schemas.openxmlformats.org/package/2006/content-types\">"
                + "<Default Extension=\"rels\" ContentType=\"application/vnd.openxmlformats-package.relationships+xml\"/>"
                + "<Default Extension=\"xml\" ContentType=\"application/xml\"/>"
                + "<Override PartName=\"/xl/workbook.xml\" ContentType=\"application/vnd.openxmlformats-officedocument.spreadsheetml.sheet.main+xml\"/>"
                + "<Override PartName=\"/xl/worksheets/sheet1.xml\" ContentType=\"application/vnd.openxmlformats-officedocument.spreadsheetml.worksheet+xml\"/>"
                + "<Override PartName=\"/xl/styles.xml\" ContentType=\"application/vnd.openxmlformats-officedocument.spreadsheetml.styles+xml\"/></Types>" },
            { "_rels/.rels", head + "<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\">"
                + "<Relationship Id=\"rId1\" Type=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships/officeDocument\" Target=\"xl/workbook.xml\"/></Relationships>" },
            { "xl/workbook.xml", head + "<workbook xmlns=\"http://schemas.openxmlformats.org/spreadsheetml/2006/main\" xmlns:r=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships\">"
                + "<sheets><sheet name=\"Data\" sheetId=\"1\" r:id=\"rId1\"/></sheets>"
                + "<definedNames><definedName name=\"Amounts\">Data!$B$2:$B$3</definedName></definedNames></workbook>" },
            { "xl/_rels/workbook.xml.rels", head + "<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\">"
                + "<Relationship Id=\"rId1\" Type=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships/worksheet\" Target=\"worksheets/sheet1.xml\"/>"
                + "<Relationship Id=\"rId2\" Type=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships/styles\" Target=\"styles.xml\"/></Relationships>" },
            { "xl/styles.xml", STYLES },
            { "xl/worksheets/sheet1.xml", head + "<worksheet xmlns=\"http://schemas.openxmlformats.org/spreadsheetml/2006/main\"><sheetData>"
                + "<row r=\"1\"><c r=\"A1\" t=\"inlineStr\"><is><t>Item</t></is></c><c r=\"B1\" t=\"inlineStr\"><is><t>Amount</t></is></c><c r=\"C1\" t=\"inlineStr\"><is><t>Double</t></is></c></row>"
                + "<row r=\"2\"><c r=\"A2\" t=\"inlineStr\"><is><t>Apple</t></is></c><c r=\"B2\"><v>10</v></c><c r=\"C2\"><f>B2*2</f><v>20</v></c></row>"
                + "<row r=\"3\"><c r=\"A3\" t=\"inlineStr\"><is><t>Fig</t></is></c><c r=\"B3\"><v>7</v></c><c r=\"C3\"><f>B3*2</f><v>14</v></c></row>"
                + "</sheetData></worksheet>" } };
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            for (String[] part : parts) {
                zip.putNextEntry(new ZipEntry(part[0]));
                zip.write(part[1].getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        assertTrue(Files.size(file.toPath()) > 0);
    }
}
