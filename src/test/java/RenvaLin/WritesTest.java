package RenvaLin;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.S3Stub;
import stubs.StubServer;

/** INSERT, UPDATE, DELETE, CREATE TABLE and DROP TABLE through the driver, read back by a new connection. */
public class WritesTest {
  @TempDir
  File dir;

  private File book(String name) throws Exception {
    return TestWorkbooks.write(new File(dir, name), new TestWorkbooks.Sheet("Sheet1", new Object[] { "a", "b" },
        new Object[] { "x", 1 }, new Object[] { "y", 2 }));
  }

  private static Connection open(File book, String extra) throws SQLException {
    return DriverManager.getConnection("jdbc:excel:URI=" + book.getPath() + extra);
  }

  /** The rows of the table as "RowId|a|b", read by a new connection. */
  private static List<String> rows(File book, String table) throws SQLException {
    List<String> out = new ArrayList<String>();
    try (Connection c = open(book, "")) {
      ResultSet rs = c.createStatement().executeQuery("SELECT * FROM " + table);
      int n = rs.getMetaData().getColumnCount();
      while (rs.next()) {
        StringBuilder sb = new StringBuilder();
        for (int i = 1; i <= n; i++) {
          sb.append(i > 1 ? "|" : "").append(rs.getString(i));
        }
        out.add(sb.toString());
      }
    }
    return out;
  }

  private static List<String> tables(Connection c) throws SQLException {
    List<String> out = new ArrayList<String>();
    ResultSet rs = c.getMetaData().getTables(null, null, null, null);
    while (rs.next()) {
      out.add(rs.getString("TABLE_NAME"));
    }
    return out;
  }

  @Test
  public void insertsRowsWithAndWithoutFastInsert() throws Exception {
    for (String fast : new String[] { "false", "true" }) {
      File book = book("insert-" + fast + ".xlsx");
      byte[] before = Files.readAllBytes(book.toPath());
      try (Connection c = open(book, ";UseFastInsert=" + fast)) {
        Statement st = c.createStatement();
        assertEquals(1, st.executeUpdate("INSERT INTO Sheet1 (a, b) VALUES ('z', 3)"));
        assertEquals(2, st.executeUpdate("INSERT INTO Sheet1 (a, b) VALUES (UPPER('m'), 2 + 2), ('n', 5)"));
        assertEquals(1, st.executeUpdate("INSERT INTO Sheet1 VALUES ('o', 6)"));
        PreparedStatement ps = c.prepareStatement("INSERT INTO Sheet1 (a, b) VALUES (?, ?)");
        for (int i = 7; i <= 8; i++) {
          ps.setString(1, "p" + i);
          ps.setInt(2, i);
          ps.addBatch();
          ps.clearParameters();
        }
        assertArrayEquals(new int[] { 1, 1 }, ps.executeBatch());
      }
      assertFalse(Arrays.equals(before, Files.readAllBytes(book.toPath())), fast);
      assertEquals(Arrays.asList("2|x|1", "3|y|2", "4|z|3", "5|M|4", "6|n|5", "7|o|6", "8|p7|7", "9|p8|8"), rows(book, "Sheet1"), fast);
    }
  }

  @Test
  public void updatesAndDeletesTheRowsTheWhereSelects() throws Exception {
    File book = book("change.xlsx");
    try (Connection c = open(book, "")) {
      Statement st = c.createStatement();
      st.executeUpdate("INSERT INTO Sheet1 (a, b) VALUES ('z', 3)");
      assertEquals(2, st.executeUpdate("UPDATE Sheet1 SET a = a || '!', b = b * 10 WHERE b >= 2"));
      assertEquals(0, st.executeUpdate("UPDATE Sheet1 SET a = 'none' WHERE a = 'nothing'"));
      assertEquals(1, st.executeUpdate("DELETE FROM Sheet1 WHERE a = 'x'"));
    }
    assertEquals(Arrays.asList("2|y!|20", "3|z!|30"), rows(book, "Sheet1"));
    try (Connection c = open(book, "")) {
      assertEquals(2, c.createStatement().executeUpdate("DELETE FROM Sheet1"));
      assertEquals(new ArrayList<String>(), rows(book, "Sheet1"));
      // the rows after the last row deleted are free: a row inserted next goes right under the header
      assertEquals(1, c.createStatement().executeUpdate("INSERT INTO Sheet1 (a, b) VALUES ('w', 4)"));
    }
    assertEquals(Arrays.asList("2|w|4"), rows(book, "Sheet1"));
    // a horizontal sheet without a header names its fields R1, R2: R2 is the sheet's second row
    try (Connection c = open(book, ";Orientation=Horizontal;Header=false")) {
      assertEquals(1, c.createStatement().executeUpdate("UPDATE Sheet1 SET R2 = 'v' WHERE RowId = 1"));
    }
    assertEquals(Arrays.asList("2|v|4"), rows(book, "Sheet1"));
  }

  @Test
  public void columnsAndValuesThatTheTableDoesNotHaveAreErrors() throws Exception {
    File book = book("errors.xlsx");
    byte[] before = Files.readAllBytes(book.toPath());
    try (Connection c = open(book, "")) {
      Statement st = c.createStatement();
      SQLException e = assertThrows(SQLException.class, () -> st.executeUpdate("INSERT INTO Sheet1 (a, nope) VALUES ('z', 3)"));
      assertEquals("[NotExistsException] Column [nope] could not be inserted. This column doesn't exist.", e.getMessage());
      e = assertThrows(SQLException.class, () -> st.executeUpdate("UPDATE Sheet1 SET nope = 1"));
      assertTrue(e.getMessage().contains("The column nope was not found."), e.getMessage());
      e = assertThrows(SQLException.class, () -> st.executeUpdate("INSERT INTO Sheet1 VALUES ('a', 1, 2)"));
      assertTrue(e.getMessage().contains("gives 3 values, but the table [Sheet1] has 2 columns"), e.getMessage());
    }
    assertArrayEquals(before, Files.readAllBytes(book.toPath()));
  }

  @Test
  public void createTableAddsASheetWithTheHeaderAndDropTableRemovesIt() throws Exception {
    File book = TestWorkbooks.write(new File(dir, "ddl.xlsx"), new TestWorkbooks.Sheet("Sheet1", new Object[] { "a", "b" },
        new Object[] { "x", 1 }, new Object[] { "y", new TestWorkbooks.Formula("B2*2", 2) }));
    try (Connection c = open(book, "")) {
      Statement st = c.createStatement();
      assertEquals(0, st.executeUpdate("CREATE TABLE NewSheet (a VARCHAR(20), b INT)"));
      try (ZipFile saved = new ZipFile(book)) {
        assertTrue(new String(saved.getInputStream(saved.getEntry("xl/worksheets/sheet1.xml")).readAllBytes(),
            StandardCharsets.UTF_8).contains("<f>B2*2</f>"), "the other sheets keep their formulas");
      }
      assertEquals(Arrays.asList("Sheet1", "NewSheet"), tables(c));
      SQLException e = assertThrows(SQLException.class, () -> st.executeUpdate("CREATE TABLE NewSheet (a VARCHAR(20))"));
      assertEquals("[CreateWorksheetException] The \"NewSheet\" sheet already exists.", e.getMessage());
      st.executeUpdate("CREATE TABLE IF NOT EXISTS NewSheet (a VARCHAR(20))");
      List<String> columns = new ArrayList<String>();
      ResultSet rs = c.getMetaData().getColumns(null, null, "NewSheet", null);
      while (rs.next()) {
        columns.add(rs.getString("COLUMN_NAME"));
      }
      assertEquals(Arrays.asList("RowId", "a", "b"), columns);
      assertEquals(1, st.executeUpdate("INSERT INTO NewSheet (a, b) VALUES ('q', 5)"));
    }
    assertEquals(Arrays.asList("2|q|5.0"), rows(book, "NewSheet"));
    try (Connection c = open(book, "")) {
      assertEquals(0, c.createStatement().executeUpdate("DROP TABLE NewSheet"));
      assertEquals(Arrays.asList("Sheet1"), tables(c));
      SQLException e = assertThrows(SQLException.class, () -> c.createStatement().executeUpdate("DROP TABLE NewSheet"));
      assertEquals("[DropWorksheetException] The \"NewSheet\" sheet does not exist", e.getMessage());
    }
    try (Connection c = open(book, "")) {
      assertEquals(Arrays.asList("Sheet1"), tables(c));
    }
  }

  @Test
  public void cloudSourcesAndFoldersOfWorkbooksRefuseChanges() throws Exception {
    new File(dir, "store/reports").mkdirs();
    File folder = new File(dir, "folder");
    folder.mkdirs();
    Files.copy(book("store/reports/book.xlsx").toPath(), new File(folder, "a.xlsx").toPath());
    S3Stub s3 = new S3Stub(dir, "AKID", "SECRET");
    StubServer server = s3.listen();
    String cloud = "URI=s3://store/reports/book.xlsx;StorageBaseURL=" + s3.getUrl() + ";AccessKey=AKID;SecretKey=SECRET";
    try (Connection c = DriverManager.getConnection("jdbc:excel:" + cloud);
        Connection f = open(folder, ";AggregateFiles=true;BufferChanges=false")) {
      String[][] refused = { { "CREATE TABLE T2 (a VARCHAR(5))", "Create Sheet" }, { "INSERT INTO Sheet1 (a) VALUES ('z')", "AppendRow" },
          { "UPDATE Sheet1 SET a = 'q'", "UpdateRow" }, { "DELETE FROM Sheet1", "DeleteRow" }, { "DROP TABLE Sheet1", "Drop Sheet" } };
      for (String[] r : refused) {
        SQLException e = assertThrows(SQLException.class, () -> c.createStatement().executeUpdate(r[0]));
        assertEquals("[ExecuteOperationException] The [" + r[1] + "] operation is not supported for cloud sources.", e.getMessage());
        e = assertThrows(SQLException.class, () -> f.createStatement().executeUpdate(r[0]));
        assertTrue(e.getMessage().endsWith("are not permitted when AggregateFiles is set to true."), e.getMessage());
      }
    } finally {
      server.close();
    }
  }

  @Test
  public void alterTableIsParsedAndTheProviderRefusesIt() throws Exception {
    assertEquals("ALTER TABLE [Sheet1] ADD COLUMN c varchar, DROP COLUMN IF EXISTS a CASCADE",
        ArgumentList.parse("alter table Sheet1 add c varchar(10), drop column if exists a cascade").getNode().toString());
    File book = book("alter.xlsx");
    try (Connection c = open(book, "")) {
      SQLException e = assertThrows(SQLException.class, () -> c.createStatement().executeUpdate("ALTER TABLE Sheet1 ALTER COLUMN b INT"));
      assertEquals("[AlterTableStatement] The provider does not allow the \"ALTER\" operation.", e.getMessage());
    }
  }

  @Test
  public void anUpdategramRunsItsSyncBlocks() throws Exception {
    String updg = "<ROOT xmlns:updg=\"urn:schemas-microsoft-com:xml-updategram\">";
    File book = book("updategram.xlsx");
    try (Connection c = open(book, "")) {
      Statement st = c.createStatement();
      assertEquals(3, st.executeUpdate(updg + "<updg:sync><updg:before><Sheet1 a=\"x\"/></updg:before><updg:after><Sheet1 b=\"9\"/>"
          + "</updg:after></updg:sync><updg:sync><updg:before><Sheet1 a=\"y\"/></updg:before><updg:after/></updg:sync>"
          + "<updg:sync><updg:after><Sheet1 a=\"z\" b=\"5\"/></updg:after></updg:sync></ROOT>"));
      SQLException e = assertThrows(SQLException.class,
          () -> st.executeUpdate(updg + "<updg:sync><updg:after><Sheet1 nope=\"1\"/></updg:after></updg:sync></ROOT>"));
      assertTrue(e.getMessage().endsWith("Updategrams error: Sync[1]: Column [nope] could not be inserted. This column doesn't exist."),
          e.getMessage());
    }
    assertEquals(Arrays.asList("2|x|9", "3|z|5"), rows(book, "Sheet1"));
  }

  @Test
  public void aWorkbookWhoseStylesHaveNoFontsIsSavedSoThatItReopens() throws Exception {
    File source = book("fonts.xlsx");
    File book = new File(dir, "nofonts.xlsx");
    try (ZipFile in = new ZipFile(source); ZipOutputStream out = new ZipOutputStream(new FileOutputStream(book))) {
      for (Enumeration<? extends ZipEntry> en = in.entries(); en.hasMoreElements();) {
        ZipEntry entry = en.nextElement();
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        try (InputStream is = in.getInputStream(entry)) {
          is.transferTo(data);
        }
        String text = data.toString("UTF-8");
        if (entry.getName().equals("xl/styles.xml")) {
          text = text.replaceAll("<fonts.*</fonts>", "").replace(" fontId=\"0\"", "")
              .replace("</cellXfs>", "</cellXfs><cellStyles count=\"1\"><cellStyle name=\"Normal\" xfId=\"0\" builtinId=\"0\"/></cellStyles>");
        }
        out.putNextEntry(new ZipEntry(entry.getName()));
        out.write(text.getBytes(StandardCharsets.UTF_8));
        out.closeEntry();
      }
    }
    try (Connection c = open(book, "")) {
      assertEquals(1, c.createStatement().executeUpdate("UPDATE Sheet1 SET b = 5 WHERE a = 'x'"));
    }
    assertEquals(Arrays.asList("2|x|5", "3|y|2"), rows(book, "Sheet1"));
    try (ZipFile saved = new ZipFile(book)) {
      String styles = new String(saved.getInputStream(saved.getEntry("xl/styles.xml")).readAllBytes(), StandardCharsets.UTF_8);
      assertTrue(styles.contains("<fonts count=\"1\">"), styles);
      assertFalse(styles.contains("fontId=\"\""), styles);
    }
  }
}
