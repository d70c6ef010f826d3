package RenvaLin;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLSyntaxErrorException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Statements parsed and evaluated by the engine through the driver. */
public class SqlEngineTest {
  @TempDir
  static File dir;
  static File book;

  @BeforeAll
  static void makeWorkbook() throws Exception {
    book = TestWorkbooks.write(new File(dir, "book.xlsx"),
        new TestWorkbooks.Sheet("Sheet1", new Object[] { "name", "qty" }, new Object[] { "apple", 3 },
            new Object[] { "avocado", 2 }, new Object[] { "pear", 5 }, new Object[] { "apricot", 7 }),
        new TestWorkbooks.Sheet("People", new Object[] { "id", "person" }, new Object[] { 1, "Ann" },
            new Object[] { 3, "Bob" }),
        new TestWorkbooks.Sheet("Counts", new Object[] { "n", "k" }, new Object[] { new TestWorkbooks.Formula("1+1", 2), "x" },
            new Object[] { new TestWorkbooks.Formula("2+2", 4), "y" }));
  }

  private static Connection open() throws SQLException {
    return DriverManager.getConnection("jdbc:excel:URI=" + book.getPath() + ";TypeDetectionScheme=RowScan");
  }

  private static List<String> query(Connection c, String sql) throws SQLException {
    ResultSet rs = c.createStatement().executeQuery(sql);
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
  public void whereProjectionOrderAndLimit() throws Exception {
    try (Connection c = open()) {
      ResultSet rs = c.createStatement().executeQuery(
          "SELECT name, qty * 2 AS twice FROM Sheet1 WHERE qty > 1 AND name LIKE 'a%' ORDER BY qty DESC LIMIT 2");
      assertEquals("twice", rs.getMetaData().getColumnLabel(2));
      assertTrue(rs.next());
      assertEquals("apricot", rs.getString(1));
      assertEquals(14.0, rs.getDouble("twice"));
      assertTrue(rs.next());
      assertEquals("apple", rs.getString(1));
      assertFalse(rs.next());
      assertEquals(List.of("avocado", "pear"), query(c, "SELECT name FROM Sheet1 LIMIT 2 OFFSET 1"));
      assertEquals(List.of("apple"), query(c, "SELECT TOP 1 name FROM Sheet1"));
    }
  }

  @Test
  public void preparedStatementParameters() throws Exception {
    try (Connection c = open()) {
      PreparedStatement ps = c.prepareStatement("SELECT name FROM Sheet1 WHERE qty > ? AND name LIKE ? ORDER BY name");
      ps.setInt(1, 2);
      ps.setString(2, "a%");
      ResultSet rs = ps.executeQuery();
      assertTrue(rs.next());
      assertEquals("apple", rs.getString(1));
      assertTrue(rs.next());
      assertEquals("apricot", rs.getString(1));
      assertFalse(rs.next());
      ps.setInt(1, 5);
      rs = ps.executeQuery();
      assertTrue(rs.next());
      assertEquals("apricot", rs.getString(1));
      assertFalse(rs.next());
      ps.clearParameters();
      assertThrows(SQLException.class, ps::executeQuery);
    }
  }

  @Test
  public void utilityStatements() throws Exception {
    File own = TestWorkbooks.write(new File(dir, "own.xlsx"), new TestWorkbooks.Sheet("People", new Object[] { "id", "person" },
        new Object[] { 1, "Ann" }, new Object[] { 3, "Bob" }));
    try (Connection c = DriverManager.getConnection("jdbc:excel:URI=" + own.getPath())) {
      Statement st = c.createStatement();
      for (String sql : new String[] { "USE CData", "BEGIN", "LOCK TABLES Sheet1 WRITE", "COMMIT", "END" }) {
        assertFalse(st.execute(sql), sql);
        assertEquals(0, st.getUpdateCount(), sql);
      }
      assertThrows(SQLException.class, () -> st.execute("USE nothere"));
      assertEquals(0, st.executeUpdate("CREATE DATABASE other"));
      assertTrue(new File(dir, "other.xlsx").isFile());
      assertThrows(SQLException.class, () -> st.executeUpdate("CREATE DATABASE other"));
      assertEquals(0, st.executeUpdate("CREATE DATABASE IF NOT EXISTS other"));
      File folder = new File(dir, "in");
      folder.mkdir();
      TestWorkbooks.write(new File(folder, "a.xlsx"), new TestWorkbooks.Sheet("S", new Object[] { "id", "person" },
          new Object[] { 7, "Cy" }));
      assertEquals(1, st.executeUpdate("LOAD FOLDER INTO People WITH (Folder='" + folder.getPath() + "')"));
      assertEquals(List.of("Ann", "Bob", "Cy"), query(c, "SELECT person FROM People"));
      ResultSet id = st.executeQuery("SELECT SCOPE_IDENTITY()");
      assertTrue(id.next());
      assertEquals("4", id.getString("Id"));
      st.execute("USE other");
      assertEquals(List.of("Sheet1"), query(c, "SELECT TableName FROM sys_tables"));
    }
  }

  @Test
  public void syntaxErrorsNameTheProblem() throws Exception {
    try (Connection c = open()) {
      SQLSyntaxErrorException e = assertThrows(SQLSyntaxErrorException.class,
          () -> c.createStatement().executeQuery("SELECT name FROM"));
      assertTrue(e.getMessage().contains("Expected a table name"), e.getMessage());
      assertEquals("42000", e.getSQLState());
      assertThrows(SQLSyntaxErrorException.class, () -> c.prepareStatement("SELEC name FROM Sheet1"));
    }
  }

  @Test
  public void groupByAggregatesAndHaving() throws Exception {
    try (Connection c = open()) {
      assertEquals(List.of("a|3|12.0|4.0|2.0|7.0"), query(c, "SELECT SUBSTRING(name, 1, 1) AS l, COUNT(*), SUM(qty), AVG(qty), "
          + "MIN(qty), MAX(qty) FROM Sheet1 GROUP BY SUBSTRING(name, 1, 1) HAVING COUNT(*) > 1"));
      assertEquals(List.of("4.0|4.916666666666667|2.217355782608345|2"),
          query(c, "SELECT MEDIAN(qty), VARIANCE(qty), STDEV(qty), COUNT(DISTINCT SUBSTRING(name, 1, 1)) FROM Sheet1"));
      ResultSet rs = c.createStatement().executeQuery("SELECT SUM(n) AS total FROM Counts");
      assertEquals(Types.DOUBLE, rs.getMetaData().getColumnType(1));
      assertThrows(SQLException.class, () -> query(c, "SELECT name, qty FROM Sheet1 GROUP BY name"));
      assertEquals(List.of("0|null"), query(c, "SELECT COUNT(*), SUM(qty) FROM Sheet1 WHERE qty > 100"));
    }
  }

  @Test
  public void sumOfIntegersWidensToBigint() throws Exception {
    try (Connection c = DriverManager.getConnection("jdbc:excel:URI=" + book.getPath() + ";TypeDetectionScheme=ColumnStyle")) {
      ResultSet rs = c.createStatement().executeQuery("SELECT SUM(n) FROM Counts");
      assertEquals(Types.BIGINT, rs.getMetaData().getColumnType(1));
      assertTrue(rs.next());
      assertEquals(Long.valueOf(6), rs.getObject(1));
    }
  }

  @Test
  public void conditionsDistinctAndCase() throws Exception {
    try (Connection c = open()) {
      assertEquals(List.of("a", "p"), query(c, "SELECT DISTINCT SUBSTRING(name, 1, 1) FROM Sheet1"));
      assertEquals(List.of("apple|small", "pear|big"), query(c,
          "SELECT name, CASE WHEN qty > 4 THEN 'big' ELSE 'small' END FROM Sheet1 WHERE qty IN (3, 5)"));
      assertEquals(List.of("avocado", "apricot"), query(c, "SELECT name FROM Sheet1 WHERE qty NOT IN (3, 5)"));
      assertEquals(List.of("apple", "pear"), query(c, "SELECT name FROM Sheet1 WHERE qty BETWEEN 3 AND 5"));
      assertEquals(List.of("pear"), query(c, "SELECT name FROM Sheet1 WHERE NOT name LIKE 'a%'"));
      assertEquals(List.of("Bob"), query(c, "SELECT person FROM People WHERE person IS NOT NULL AND NOT id = 1"));
    }
  }

  @Test
  public void joinsUnionsAndSubqueries() throws Exception {
    try (Connection c = open()) {
      assertEquals(List.of("apple|Bob"), query(c, "SELECT s.name, p.person FROM Sheet1 s JOIN People p ON p.id = s.qty"));
      assertEquals(List.of("apple|Bob", "avocado|null", "pear|null", "apricot|null"),
          query(c, "SELECT s.name, p.person FROM Sheet1 s LEFT JOIN People p ON p.id = s.qty"));
      assertEquals(List.of("Ann", "Bob", "pear"), query(c,
          "SELECT person FROM People UNION SELECT name FROM Sheet1 WHERE qty = 5 UNION SELECT 'Ann' ORDER BY 1"));
      assertEquals(4, query(c, "SELECT id FROM People UNION ALL SELECT id FROM People").size());
      assertThrows(SQLException.class, () -> query(c, "SELECT id, person FROM People UNION SELECT name FROM Sheet1"));
      assertEquals(List.of("avocado|7.0"), query(c,
          "SELECT name, (SELECT MAX(qty) FROM Sheet1) FROM Sheet1 WHERE qty = (SELECT MIN(qty) FROM Sheet1)"));
      assertEquals(List.of("apple"), query(c, "SELECT name FROM Sheet1 WHERE qty IN (SELECT id FROM People)"));
      assertEquals(List.of("apple"), query(c, "SELECT name FROM Sheet1 s WHERE EXISTS (SELECT 1 FROM People WHERE id = s.qty)"));
    }
  }

  @Test
  public void crossApplyRowNumberAndDual() throws Exception {
    try (Connection c = open()) {
      assertEquals(List.of("apple|2", "avocado|1", "pear|2", "apricot|2"), query(c,
          "SELECT s.name, x.n FROM Sheet1 s CROSS APPLY (SELECT COUNT(*) AS n FROM People p WHERE p.id <= s.qty) x"));
      assertEquals(List.of("1|apricot", "2|pear", "3|apple", "4|avocado"),
          query(c, "SELECT ROW_NUMBER() OVER (ORDER BY qty DESC) AS rn, name FROM Sheet1 ORDER BY rn"));
      assertEquals(List.of("1|avocado", "2|apple", "1|pear"), query(c,
          "SELECT ROW_NUMBER() OVER (PARTITION BY SUBSTRING(name, 1, 1) ORDER BY qty) AS rn, name FROM Sheet1 WHERE qty < 7"
              + " ORDER BY SUBSTRING(name, 1, 1), rn"));
      ResultSet rs = c.createStatement().executeQuery("SELECT 1+1");
      assertEquals(Types.INTEGER, rs.getMetaData().getColumnType(1));
      assertTrue(rs.next());
      assertEquals(2, rs.getObject(1));
      assertEquals(List.of("x"), query(c, "SELECT 'x' FROM DUAL"));
    }
  }

  @Test
  public void divisionByZeroAndWrongTypesAreErrors() throws Exception {
    try (Connection c = open()) {
      SQLException e = assertThrows(SQLException.class, () -> query(c, "SELECT qty / 0 FROM Sheet1"));
      assertTrue(e.getMessage().contains("Divide by zero"), e.getMessage());
      e = assertThrows(SQLException.class, () -> query(c, "SELECT name * 2 FROM Sheet1"));
      assertTrue(e.getMessage().contains("not a numeric"), e.getMessage());
      assertThrows(SQLException.class, () -> query(c, "SELECT CAST(name AS int) FROM Sheet1"));
      ResultSet rs = c.createStatement().executeQuery("SELECT name FROM Sheet1");
      assertTrue(rs.next());
      assertThrows(SQLException.class, () -> rs.getInt(1));
    }
  }
}
