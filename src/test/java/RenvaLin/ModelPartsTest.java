package RenvaLin;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Vector;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The workbook component (Workbook2, ConfigFacade, SheetReader) and the part readers of the workbook model. */
class ModelPartsTest {
  @TempDir
  File dir;

  private File book() throws Exception {
    return TestWorkbooks.write(new File(dir, "book.xlsx"),
        new TestWorkbooks.Sheet("People", new Object[] { "Name", "Age" }, new Object[] { "Ann", 41 }, new Object[] { "Bob", 7 }),
        new TestWorkbooks.Sheet("Empty"));
  }

  @Test
  void componentReadsWritesCalculatesAndSaves() throws Exception {
    File file = new File(dir, "made.xlsx");
    Workbook2 wb = new Workbook2();
    wb.openFile(file.getPath());
    wb.setName("People");
    String[][] rows = { { "Name", "Age" }, { "Ann", "41" }, { "Bob", "7" } };
    for (int r = 0; r < rows.length; r++) {
      wb.setCell(0, r);
      wb.setValue(0, rows[r][0]);
      wb.setValue(1, rows[r][1]);
    }
    wb.addSheet(1);
    assertEquals(2, wb.getSheetCount());
    wb.selectRange("People!A2:B3");
    assertEquals("Ann,41;Bob,7", wb.getCellValue());
    wb.selectCells(1, 1, 1, 1);
    assertEquals("41", wb.getCellValue());
    assertEquals(1, wb.getCellType());
    assertEquals("People!B2", wb.getCaption());

    wb.selectCells(2, 0, 1, 1);
    wb.setCellText("Total");
    wb.selectCells(2, 1, 1, 1);
    wb.setFormula("=B2+B3");
    assertEquals("48", wb.getCellValue());
    wb.command("AddNamedRange=Ages=People!$B$2:$B$3");
    wb.setTitle("Staff");
    wb.save("");
    wb.close();

    wb.openFile(file.getPath());
    assertEquals("People!$B$2:$B$3", wb.command("NamedRange=Ages"));
    assertEquals("Staff", wb.getTitle());
    wb.selectRange("People!C1:C2");
    assertEquals("Total;48", wb.getCellValue());
    assertEquals("A1:C3", wb.command("RefDimension"));
    wb.command("RemoveNamedRange=Ages");
    wb.save("");
    wb.close();
    wb.openFile(file.getPath());
    assertEquals("", wb.command("NamedRange=Ages"));
    wb.close();
    try (java.sql.Connection c = java.sql.DriverManager.getConnection("jdbc:excel:URI=" + file.getPath());
        java.sql.ResultSet tables = c.getMetaData().getTables(null, null, "%", null)) {
      Vector<String> names = new Vector<String>();
      while (tables.next()) {
        names.add(tables.getString("TABLE_NAME"));
      }
      assertTrue(names.contains("People") && names.contains("Sheet2"), names.toString());
    }
  }

  @Test
  void configCommandsAndTheirErrors() throws Exception {
    Workbook2 wb = new Workbook2();
    wb.openFile(book().getPath());
    assertEquals("false", wb.command("IgnoreCalculationErrors"));
    wb.command("IgnoreCalculationErrors=true");
    assertEquals("true", wb.command("ignorecalculationerrors"));
    assertEquals("0", wb.command("MergedRangeCount"));
    ExcelException invalid = assertThrows(ExcelException.class, () -> wb.command("NoSuchOption=1"));
    assertEquals(517, invalid.getCode());
    assertThrows(ExcelException.class, () -> wb.command("DPI=many"));
    assertThrows(ExcelException.class, () -> wb.command("MergedRange"));
    assertEquals(516, assertThrows(ExcelException.class, () -> wb.command("MergedRange[0]")).getCode());
    assertEquals(505, assertThrows(ExcelException.class, () -> wb.selectSheet(5)).getCode());
    assertThrows(ExcelException.class, () -> wb.selectRange("People!nonsense"));
    wb.close();
  }

  @Test
  void sheetReaderReadsThroughTheComponent() throws Exception {
    SheetSettings settings = new SheetSettings();
    settings.fileName = book().getPath();
    settings.formatMode = 0;
    SheetReader reader = new SheetReader(new Workbook2(), settings);
    reader.openWorkbook();
    SheetInfo[] sheets = reader.getSheetInfos();
    assertEquals("People", sheets[0].name);
    assertEquals(2, sheets[1].id);
    reader.selectSheetOrThrow("people");
    reader.setRow(2);
    reader.setColumn(0);
    assertEquals("Bob", reader.getStringValue(null));
    reader.setColumn(1);
    assertEquals("double", reader.getFormatType());
    reader.setColumn(5);
    assertNull(reader.getStringValue(null));
    assertThrows(ProviderException.class, () -> reader.selectSheetOrThrow("Nope"));
    reader.closeWorkbook();
  }

  @Test
  void partReadersReadWorkbookXmlAndRelations() throws Exception {
    ZipPackage pkg = ZipPackage.open(book().getPath());
    String xml = XmlHandler.decode(pkg.getEntry("xl/workbook.xml").data)
        .replace("</sheets>", "</sheets><definedNames><definedName name=\"Kids\">People!$A$3</definedName></definedNames>")
        .replace("<sheets>", "<workbookPr date1904=\"1\"/><sheets>");
    pkg.putEntry("xl/workbook.xml", xml.getBytes("UTF-8"));
    SheetSource source = new SheetSource(pkg);
    WorkbookSheets book = new WorkbookSheets(source, null);
    book.read();
    WorkbookRelations rels = new WorkbookRelations(source, null);
    rels.read();
    assertEquals("rId2", book.getSheetRelId("empty"));
    assertEquals("xl/worksheets/sheet2.xml", rels.getTarget("rid2"));
    assertEquals(0, book.indexOfSheet("People"));
    assertEquals(2, book.getSheetId("Empty"));
    assertTrue("People!$A$3".equalsIgnoreCase(book.getNamedText("Kids")));
    assertTrue(book.isDate1904());
    assertEquals(553, assertThrows(ExcelException.class, () -> book.getSheetRelId("Other")).getCode());
    assertEquals(553, assertThrows(ExcelException.class, () -> rels.getTarget("rId9")).getCode());
    assertThrows(ExcelException.class, () -> new WorkbookRelations(new SheetSource(new ZipPackage()), null));
  }

  @Test
  void cellCursorKeepsPpmdStatesInTheModelMemory() {
    CharBuffer memory = new CharBuffer(64);
    int base = memory.beginMark().offset;
    PpmdStateArray cursor = new PpmdStateArray(memory, base);
    cursor.setType((short) 'a');
    cursor.setFlags((short) 7);
    cursor.addFlags((short) 2);
    cursor.setLink(new MemoryPointer(memory, base + 36));
    cursor.moveNext();
    cursor.setType((short) 300);
    cursor.movePrev();
    assertEquals('a', cursor.getType());
    assertEquals(9, cursor.getFlags());
    assertEquals(base + 36, cursor.getLink().address());
    cursor.copyTo(2, cursor.cellAt(0));
    CellRecord copy = cursor.copyAt(2).getRecord();
    assertArrayEquals(new int[] { 'a', 9, base + 36 }, new int[] { copy.type, copy.flags, copy.link.address() });
    assertEquals(300 & 0xFF, cursor.cellAt(1).getType());
    cursor.cellAt(1).setLink(null);
    assertNull(cursor.cellAt(1).getLink());
    assertEquals(base + 12, PpmdStateArray.toPointer(cursor.copyAt(2)).address());
  }

  @Test
  void textCollectorFiltersItemsBySheetName() throws Exception {
    byte[] bytes = Files.readAllBytes(book().toPath());
    FilteredTextCollector collector = new FilteredTextCollector("", "", "xlsx", "People");
    boolean[] accept = { false };
    collector.accept(bytes, "/in", "book", "xlsx", accept);
    assertTrue(accept[0]);
    accept[0] = false;
    new FilteredTextCollector("", "", "", "Other").accept(bytes, "/in", "book", "xlsx", accept);
    assertFalse(accept[0]);
    new FilteredTextCollector("", "", "", "People").accept("not a zip".getBytes(), "/in", "x", "txt", accept);
    assertTrue(accept[0], "an item that can't be opened is not checked by sheet name");
    collector.appendLine("one");
    assertEquals("one\r\n", collector.getText());
    assertThrows(CompressionException.class, () -> new XlsxBytesReader(new byte[] { 1, 2 }));
    assertEquals(new Vector<String>(java.util.Arrays.asList("People", "Empty")), new XlsxBytesReader(bytes).getSheetNames());
  }
}
