package RenvaLin;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rows of a sheet through the driver, typed as the columns are reported. */
public class SelectTest {
  @TempDir
  static File dir;
  static File book;

  @BeforeAll
  static void makeWorkbook() throws Exception {
    book = TestWorkbooks.write(new File(dir, "typed.xlsx"),
        new TestWorkbooks.Sheet("Data", new Object[] { "item", "price", "when", "at", "ok", "total" },
            new Object[] { "pen", 1.5, new TestWorkbooks.Date(2024, 1, 15), new TestWorkbooks.Time(13, 30, 0), Boolean.TRUE,
                new TestWorkbooks.Formula("B2*2", 3) },
            new Object[] { "ink", null, new TestWorkbooks.Date(2024, 2, 1), new TestWorkbooks.Time(8, 0, 5), Boolean.FALSE,
                new TestWorkbooks.Formula("B3*2", 0) },
            new Object[] { "NA", 4, null, null, null, null },
            new Object[] { null, null, null, null, null, null },
            new Object[] { "cap", 2, new TestWorkbooks.Date(2023, 12, 31), new TestWorkbooks.Time(0, 0, 0), Boolean.TRUE,
                new TestWorkbooks.Formula("B6*2", 4) }),
        new TestWorkbooks.Sheet("Other", new Object[] { "a", "b" }, new Object[] { "x", 1 }),
        new TestWorkbooks.Sheet("H", new Object[] { "name", "a", "b" }, new Object[] { "qty", 1, 2 }));
  }

  private static Connection open(String extra) throws SQLException {
    return DriverManager.getConnection("jdbc:excel:URI=" + book.getPath() + extra);
  }

  private static List<String> rows(ResultSet rs) throws SQLException {
    List<String> out = new ArrayList<String>();
    int n = rs.getMetaData().getColumnCount();
    while (rs.next()) {
      StringBuilder sb = new StringBuilder();
      for (int i = 1; i <= n; i++) {
        sb.append(i > 1 ? "|" : "").append(rs.getString(i));
      }
      out.add(sb.toString());
    }
    rs.close();
    return out;
  }

  @Test
  public void selectAllGivesTypedValuesAsTheColumnsReport() throws Exception {
    try (Connection c = open(";TypeDetectionScheme=RowScan")) {
      ResultSet rs = c.createStatement().executeQuery("SELECT * FROM Data");
      ResultSetMetaData md = rs.getMetaData();
      ResultSet cols = c.getMetaData().getColumns(null, null, "Data", null);
      for (int i = 1; cols.next(); i++) {
        assertEquals(cols.getString("COLUMN_NAME"), md.getColumnName(i));
        assertEquals(cols.getInt("DATA_TYPE"), md.getColumnType(i));
      }
      assertEquals(Types.DATE, md.getColumnType(4));
      assertTrue(rs.next());
      assertEquals(2, rs.getInt("RowId"));
      assertEquals(Double.valueOf(1.5), rs.getObject("price"));
      assertEquals(java.sql.Date.valueOf("2024-01-15"), rs.getObject("when"));
      assertEquals(java.sql.Time.valueOf("13:30:00"), rs.getTime("at"));
      assertEquals(Boolean.TRUE, rs.getObject("ok"));
      assertEquals(3.0, rs.getDouble("total"));
      assertTrue(rs.next());
      assertNull(rs.getObject("price"));
      assertTrue(rs.wasNull());
      assertEquals(0, rs.getInt("total"));
      assertFalse(rs.wasNull());
      rs.close();
    }
  }

  @Test
  public void columnListsDefaultTextAndSchemes() throws Exception {
    try (Connection c = open("")) {
      assertEquals(List.of("1.5|pen", "null|ink", "4|NA", "2|cap"), rows(c.createStatement().executeQuery("SELECT price, item FROM Data")));
      assertEquals(Types.VARCHAR, c.createStatement().executeQuery("SELECT [when] FROM Data").getMetaData().getColumnType(1));
    }
    try (Connection c = open(";TypeDetectionScheme=ColumnStyle")) {
      ResultSetMetaData md = c.createStatement().executeQuery("SELECT total, at FROM Data").getMetaData();
      assertEquals(Types.INTEGER, md.getColumnType(1));
      assertEquals(Types.TIME, md.getColumnType(2));
    }
  }

  @Test
  public void rowScanWithoutRowScanDepthScansTheCatalogueDefaultRows() throws Exception {
    File sparse = TestWorkbooks.write(new File(dir, "sparse.xlsx"), new TestWorkbooks.Sheet("S", new Object[] { "name", "qty" },
        new Object[] { "a", null }, new Object[] { "b", null }, new Object[] { "c", 4 }));
    try (Connection c = DriverManager.getConnection("jdbc:excel:URI=" + sparse.getPath() + ";TypeDetectionScheme=RowScan")) {
      assertEquals(Types.DOUBLE, c.createStatement().executeQuery("SELECT qty FROM S").getMetaData().getColumnType(1));
    }
  }

  @Test
  public void emptyAndNullCells() throws Exception {
    try (Connection c = open(";NullValues=NA;EmptyValueMode=EmptyAsNull")) {
      assertEquals(List.of("pen", "ink", "null", "cap"), rows(c.createStatement().executeQuery("SELECT item FROM Data")));
    }
    try (Connection c = open(";ShowEmptyRows=true")) {
      assertEquals(List.of("2", "3", "4", "5", "6"), rows(c.createStatement().executeQuery("SELECT RowId FROM Data")));
    }
  }

  @Test
  public void headerOffSkipTopRangesAndDefinedTables() throws Exception {
    try (Connection c = open(";Header=false")) {
      assertEquals(List.of("1|item", "2|pen"), rows(c.createStatement().executeQuery("SELECT RowId, A FROM Data LIMIT 2")));
    }
    try (Connection c = open(";SkipTop=2")) {
      assertEquals(List.of("cap"), rows(c.createStatement().executeQuery("SELECT ink FROM Data WHERE ink = 'cap'")));
    }
    try (Connection c = open(";DefineTables=Small=Data!A1:B3")) {
      assertEquals(List.of("pen|1.5", "ink|null"), rows(c.createStatement().executeQuery("SELECT item, price FROM Small")));
      assertEquals(List.of("2|pen|1.5|2024-01-15"), rows(c.createStatement().executeQuery("SELECT * FROM [Data#A1:C3] WHERE RowId = 2")));
    }
  }

  @Test
  public void horizontalSheetsTakeTheirFieldsFromTheFirstColumn() throws Exception {
    try (Connection c = open(";Orientation=Horizontal;TypeDetectionScheme=RowScan;RowScanDepth=5")) {
      ResultSet rs = c.createStatement().executeQuery("SELECT name, qty FROM H WHERE qty > 1");
      assertEquals(Types.DOUBLE, rs.getMetaData().getColumnType(2));
      assertEquals(List.of("b|2.0"), rows(rs));
    }
    try (Connection c = open(";Orientation=Horizontal;Header=false")) {
      assertEquals(List.of("name|qty", "b|2"), rows(c.createStatement().executeQuery("SELECT R1, R2 FROM H WHERE RowId IN (1, 3)")));
    }
  }

  @Test
  public void aSheetThatDoesNotExistIsAnError() throws Exception {
    try (Connection c = open("")) {
      SQLException e = assertThrows(SQLException.class, () -> c.createStatement().executeQuery("SELECT * FROM Nowhere"));
      assertTrue(e.getMessage().contains("Nowhere"), e.getMessage());
    }
  }
}
