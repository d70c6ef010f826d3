package RenvaLin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Vector;

import org.junit.jupiter.api.Test;

class ExcelFastWriterTest {
  private static Vector<String> v(String... s) {
    return new Vector<String>(Arrays.asList(s));
  }

  private static ByteArrayOutputStream scan(ExcelFastWriter w, String xml, boolean hasSheetData) throws Exception {
    byte[] data = xml.getBytes("UTF-8");
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ExcelFastWriter.ParseState ps = w.scanChunk(Arrays.copyOf(data, 4096), 0, data.length, out);
    assertTrue(ps.done);
    assertEquals(hasSheetData, ps.hasSheetData);
    return out;
  }

  @Test
  void appendsAfterTheLastRowAndWidensTheDimension() throws Exception {
    ExcelFastWriter w = new ExcelFastWriter();
    w.indexColumns(v("A", "D"));
    w.setColumnOffset(2); // two rows are appended
    ByteArrayOutputStream out = scan(w,
        "<worksheet><dimension ref=\"A1:C3\"/><sheetData><row r=\"3\"/></sheetData><pageMargins/></worksheet>", false);
    assertEquals("<worksheet><dimension ref=\"A1:D5\"/><sheetData><row r=\"3\"/>", out.toString("UTF-8"));
    assertEquals(3, w.getRowCount());

    // every column up to the last indexed one; text escaped, numbers as values, the default marker blank
    assertEquals("<row><c t = \"inlineStr\"><is><t>x&lt;y</t></is></c><c t = \"inlineStr\"><is></is></c>"
        + "<c t = \"inlineStr\"><is></is></c><c t = \"n\"><v>2.5</v></c></row>",
        w.buildRowXml(v("x<y", "2.5"), v("12", "8")));
    assertEquals("<row><c t = \"b\"><v></v></c><c t = \"inlineStr\"><is></is></c>"
        + "<c t = \"inlineStr\"><is></is></c><c t = \"d\"><v>2024-01-02</v></c></row>",
        w.buildRowXml(v("\u0000", "2024-01-02"), v("16", "91")));
  }

  @Test
  void emptySheetDataIsOpenedForTheRows() throws Exception {
    for (String empty : new String[] {"<sheetData/>", "<sheetData />"}) {
      ExcelFastWriter w = new ExcelFastWriter();
      w.indexColumns(v("B"));
      w.setColumnOffset(1);
      ByteArrayOutputStream out = scan(w, "<worksheet><dimension ref=\"A1\"/>" + empty + "</worksheet>", true);
      w.writeRowTo(v("1"), v("4"), out);
      w.writeRowTo(v("2"), v("4"), out);
      assertEquals("<worksheet><dimension ref=\"A1:B2\"/><sheetData>"
          + "<row><c t = \"inlineStr\"><is></is></c><c t = \"n\"><v>1</v></c></row>"
          + "<row><c t = \"inlineStr\"><is></is></c><c t = \"n\"><v>2</v></c></row>", out.toString("UTF-8"));
    }
  }
}
