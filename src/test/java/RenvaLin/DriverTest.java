package RenvaLin;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The driver's start: connecting through DriverManager, the metadata of a workbook, the property catalogue. */
public class DriverTest {
  @TempDir
  static File dir;
  static File book;

  @BeforeAll
  static void makeWorkbook() throws Exception {
    book = TestWorkbooks.write(new File(dir, "book.xlsx"),
        new TestWorkbooks.Sheet("Sheet1", new Object[] { "name", "qty" }, new Object[] { "apple", 3 },
            new Object[] { "pear", 5 }),
        new TestWorkbooks.Sheet("People", new Object[] { "id", "person" }, new Object[] { 1, "Ann" }));
  }

  private static List<String> column(ResultSet rs, String name) throws SQLException {
    List<String> values = new ArrayList<String>();
    while (rs.next()) {
      values.add(rs.getString(name));
    }
    rs.close();
    return values;
  }

  @Test
  public void connectsAndListsSheetsAndColumns() throws Exception {
    try (Connection c = DriverManager.getConnection("jdbc:excel:URI=" + book.getPath())) {
      DatabaseMetaData md = c.getMetaData();
      assertEquals(List.of("Sheet1", "People"), column(md.getTables(null, null, null, null), "TABLE_NAME"));
      assertEquals(List.of("People"), column(md.getTables(null, null, "Peo%", new String[] { "TABLE" }), "TABLE_NAME"));
      assertEquals(List.of("RowId", "name", "qty"), column(md.getColumns(null, null, "Sheet1", null), "COLUMN_NAME"));
      assertEquals(List.of("RowId"), column(md.getPrimaryKeys(null, null, "Sheet1"), "COLUMN_NAME"));
      assertEquals(List.of("CData"), column(md.getCatalogs(), "TABLE_CAT"));
      assertEquals(List.of("Excel"), column(md.getSchemas(), "TABLE_SCHEM"));
      assertEquals(List.of("TABLE", "VIEW"), column(md.getTableTypes(), "TABLE_TYPE"));
    }
  }

  @Test
  public void headerOffAndDefinedTables() throws Exception {
    String url = "jdbc:excel:ExcelFile='" + book.getPath() + "';Header=false;DefineTables=Fruit=Sheet1!A1:B3;TypeDetectionScheme=RowScan";
    try (Connection c = DriverManager.getConnection(url)) {
      DatabaseMetaData md = c.getMetaData();
      assertTrue(column(md.getTables(null, null, null, null), "TABLE_NAME").contains("fruit"));
      assertEquals(List.of("RowId", "A", "B"), column(md.getColumns(null, null, "Sheet1", null), "COLUMN_NAME"));
    }
  }

  @Test
  public void missingOrUnreadableWorkbookFailsToConnect() throws Exception {
    SQLException missing = assertThrows(SQLException.class,
        () -> DriverManager.getConnection("jdbc:excel:URI=" + new File(dir, "none.xlsx").getPath()));
    assertTrue(missing.getMessage().contains("does not exist"), missing.getMessage());
    File notExcel = new File(dir, "notes.txt");
    java.nio.file.Files.writeString(notExcel.toPath(), "plain text");
    assertThrows(SQLException.class, () -> DriverManager.getConnection("jdbc:excel:URI=" + notExcel.getPath()));
    assertThrows(SQLException.class, () -> DriverManager.getConnection("jdbc:excel:URI"));
  }

  @Test
  public void describesTheConnectionProperties() throws Exception {
    ExcelDriver driver = new ExcelDriver();
    assertTrue(driver.acceptsURL("jdbc:excel:URI=x.xlsx"));
    assertFalse(driver.acceptsURL("jdbc:other:URI=x.xlsx"));
    Properties info = new Properties();
    info.setProperty("header", "false");
    DriverPropertyInfo[] props = driver.getPropertyInfo("jdbc:excel:URI='a;b.xlsx'", info);
    DriverPropertyInfo uri = null, header = null, buffer = null;
    for (DriverPropertyInfo p : props) {
      if (p.name.equals("URI")) uri = p;
      if (p.name.equals("Header")) header = p;
      if (p.name.equals("BufferChanges")) buffer = p;
    }
    assertEquals("a;b.xlsx", uri.value);
    assertEquals("false", header.value);
    assertEquals("true", buffer.value);
    assertFalse(buffer.description.isEmpty());
  }
}
