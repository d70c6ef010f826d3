package RenvaLin;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Cell formulas calculated by the formula engine, through the driver. */
public class FormulaDriverTest {
  @TempDir
  File dir;

  /** Sheet1: name, qty and a formula column whose cached values are stale on purpose. */
  private File book(String name) throws Exception {
    return TestWorkbooks.write(new File(dir, name), new TestWorkbooks.Sheet("Sheet1",
        new Object[] { "name", "qty", "total" },
        new Object[] { "a", 2, new TestWorkbooks.Formula("B2*10", 20) },
        new Object[] { "b", 3, new TestWorkbooks.Formula("SUM(B2:B3)", 5) },
        new Object[] { "c", 0, new TestWorkbooks.Formula("B2/B4", 99) }));
  }

  private static Connection open(File book, String extra) throws SQLException {
    return DriverManager.getConnection("jdbc:excel:URI=" + book.getPath() + extra);
  }

  /** name -> column of the sheet. */
  private static Map<String, String> column(Connection c, String sql) throws SQLException {
    Map<String, String> out = new HashMap<String, String>();
    ResultSet rs = c.createStatement().executeQuery(sql);
    while (rs.next()) {
      out.put(rs.getString(1), rs.getString(2));
    }
    return out;
  }

  @Test
  public void updateRecalculatesTheFormulasThatUseTheCell() throws Exception {
    File book = book("recalc.xlsx");
    try (Connection c = open(book, "")) {
      assertEquals("20", column(c, "SELECT name, total FROM Sheet1").get("a")); // the saved value until a write
      c.createStatement().executeUpdate("UPDATE Sheet1 SET qty = 7 WHERE name = 'a'");
      Map<String, String> total = column(c, "SELECT name, total FROM Sheet1");
      assertEquals("70", total.get("a"));
      assertEquals("10", total.get("b"));
      assertEquals("#DIV/0!", total.get("c"));
    }
    try (Connection c = open(book, "")) {
      assertEquals("70", column(c, "SELECT name, total FROM Sheet1").get("a")); // saved in the file
    }
    File kept = book("kept.xlsx");
    try (Connection c = open(kept, ";Recalculate=false")) {
      c.createStatement().executeUpdate("UPDATE Sheet1 SET qty = 7 WHERE name = 'a'");
      assertEquals("20", column(c, "SELECT name, total FROM Sheet1").get("a"));
    }
  }

  @Test
  public void insertedFormulasWithAndWithoutAllowFormula() throws Exception {
    File book = book("insert.xlsx");
    try (Connection c = open(book, "")) {
      Statement st = c.createStatement();
      st.executeUpdate("INSERT INTO Sheet1 (name, qty, total) VALUES ('d', 4, '=A2&B5*2')");
      // a formula that does not parse fails its statement and leaves the next ones alone
      SQLException e = assertThrows(SQLException.class,
          () -> st.executeUpdate("UPDATE Sheet1 SET total = '=ABS(1,2)' WHERE name = 'b'"));
      assertTrue(e.getMessage().contains("Too much arguments"), e.getMessage());
      st.executeUpdate("UPDATE Sheet1 SET qty = 6 WHERE name = 'd'");
      assertEquals("a12", column(c, "SELECT name, total FROM Sheet1").get("d"));
    }
    File text = book("text.xlsx");
    try (Connection c = open(text, ";AllowFormula=false")) {
      c.createStatement().executeUpdate("INSERT INTO Sheet1 (name, qty, total) VALUES ('d', 4, '=B2*2')");
      assertEquals("=B2*2", column(c, "SELECT name, total FROM Sheet1").get("d"));
    }
  }

  @Test
  public void errorValuesCrossSheetReferencesAndIgnoreCalcError() throws Exception {
    File book = TestWorkbooks.write(new File(dir, "errors.xlsx"),
        new TestWorkbooks.Sheet("Prices", new Object[] { "item", "price" }, new Object[] { "pen", 2 }),
        new TestWorkbooks.Sheet("Orders", new Object[] { "item", "qty", "total" },
            new Object[] { "pen", 3, new TestWorkbooks.Formula("B2*Prices!B2", 6) },
            new Object[] { "div", 1, new TestWorkbooks.Formula("B3/0", 0) },
            new Object[] { "value", 1, new TestWorkbooks.Formula("\"a\"+B4", 0) },
            new Object[] { "ref", 1, new TestWorkbooks.Formula("Nowhere!A1", 0) },
            new Object[] { "name", 1, new TestWorkbooks.Formula("NOSUCHFUNCTION(B6)", 0) },
            new Object[] { "deleted", 1, new TestWorkbooks.Formula("B2+Prices!B3", 0) },
            new Object[] { "iserror", 1, new TestWorkbooks.Formula("ISERROR(C6)", 0) }));
    try (Connection c = open(book, ";HasCrossSheetReferences=true")) {
      c.createStatement().executeUpdate("INSERT INTO Prices (item, price) VALUES ('ink', 1)");
      c.createStatement().executeUpdate("UPDATE Prices SET price = 5 WHERE item = 'pen'");
      Map<String, String> total = column(c, "SELECT item, total FROM Orders");
      assertEquals("15", total.get("pen"));
      assertEquals("4", total.get("deleted"));
      assertEquals("#DIV/0!", total.get("div"));
      assertEquals("#VALUE!", total.get("value"));
      assertEquals("#REF!", total.get("ref"));
      assertEquals("#NAME?", total.get("name"));
      assertEquals("true", total.get("iserror"));
      c.createStatement().executeUpdate("DELETE FROM Prices WHERE item = 'ink'");
      assertEquals("#REF!", column(c, "SELECT item, total FROM Orders").get("deleted"));
    }
    try (Connection c = open(book, ";IgnoreCalcError=true")) {
      Map<String, String> total = column(c, "SELECT item, total FROM Orders");
      assertNull(total.get("div"));
      assertEquals("15", total.get("pen"));
    }
  }

  @Test
  public void worksheetFunctionsInCellFormulas() throws Exception {
    File book = TestWorkbooks.write(new File(dir, "functions.xlsx"), new TestWorkbooks.Sheet("Data",
        new Object[] { "k", "v", "f" }, new Object[] { "a", 2, "x" }, new Object[] { "b", 3, "y" },
        new Object[] { "c", 5, "z" }));
    String[][] cases = {
        { "SUM(B2:B4,B2)", "12" }, { "SUM(B2,A2)", "2" }, { "AVERAGE(B2:B4)", "3.33333333333333" },
        { "IF(B2>2,\"big\",\"small\")", "small" }, { "IF(FALSE,,1)", "1" }, { "IF(FALSE,1)", "false" },
        { "CHOOSE(2,\"p\",\"q\")", "q" }, { "CHOOSE(3,\"p\",\"q\")", "#VALUE!" }, { "INDEX(A2:B4,3,2)", "5" },
        { "INDEX(B2:B4,4)", "#REF!" }, { "VLOOKUP(\"b\",A2:C4,2,FALSE)", "3" }, { "VLOOKUP(\"q\",A2:B4,2,FALSE)", "#N/A" },
        { "ADDRESS(2,3)", "$C$2" }, { "ADDRESS(2,3,4,FALSE,\"Data\")", "'Data'!R[2]C[3]" },
        { "SUBTOTAL(9,B2:B4)", "10" }, { "SUBTOTAL(4,B2:B4)", "5" }, { "SUBTOTAL(12,B2:B4)", "#VALUE!" },
        { "PRODUCT(B2:B4,2)", "60" }, { "LCM(4,6,B4)", "60" }, { "FACTDOUBLE(7)", "105" }, { "FACTDOUBLE(-1)", "#NUM!" },
        { "DAYS360(DATE(2011,1,1),DATE(2011,12,31))", "360" }, { "EDATE(DATE(2011,1,31),1)", "2011-02-28 00:00:00" },
        { "EOMONTH(DATE(2024,1,15),1)", "2024-02-29 00:00:00" }, { "WEEKDAY(DATE(2024,1,1))", "2" },
        { "WEEKDAY(DATE(2024,1,1),9)", "#NUM!" }, { "PROPER(LOWER(\"HELLO wORLD\"))", "Hello World" },
        { "SUBSTITUTE(\"a-b-c\",\"-\",\"+\",2)", "a-b+c" }, { "SUBSTITUTE(\"abc\",\"b\",\"x\",0)", "#VALUE!" },
        { "REPT(MID(\"abc\",2,1),3)&LEN(A2)", "bbb1" }, { "ISTEXT(A2)", "true" }, { "ISREF(A9)", "true" },
        { "ROW(A9)+COLUMN(C1)", "12" }, { "ISNUMBER(\"1\")", "false" }, { "ERROR.TYPE(1/0)", "2" },
        { "STDEVP(4)", "0" }, { "STDEV(4)", "#DIV/0!" }, { "SQRT(\"x\")", "#VALUE!" } };
    try (Connection c = open(book, "")) {
      PreparedStatement ps = c.prepareStatement("INSERT INTO Data (k, f) VALUES (?, ?)");
      for (String[] test : cases) {
        ps.setString(1, test[0]);
        ps.setString(2, "=" + test[0]);
        ps.executeUpdate();
      }
      // a wrong number of arguments is refused when the formula is parsed
      ps.setString(1, "bad");
      ps.setString(2, "=LCM()");
      assertThrows(SQLException.class, ps::executeUpdate);
    }
    try (Connection c = open(book, "")) {
      Map<String, String> values = column(c, "SELECT k, f FROM Data");
      for (String[] test : cases) {
        assertEquals(test[1], values.get(test[0]), test[0]);
      }
    }
  }
}
