package RenvaLin;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The CACHE and CHECKCACHE statements through the driver (CacheQueryStatement with the
 * temporary-table transfers and the JSON functions it computes, CheckCacheTask), on SQLite and,
 * where .ci/run started them, PostgreSQL (long names shortened: ColumnNameNormalizer) and MariaDB;
 * the status of the runs (ReplicationStatusTable).
 */
public class CacheStatementsTest {
  @TempDir
  File dir;

  private File book() throws Exception {
    return TestWorkbooks.write(new File(dir, "items.xlsx"),
        new TestWorkbooks.Sheet("Items", new Object[] { "name", "qty", "data" }, new Object[] { "pen", 3, "{\"a\":1,\"l\":[1,2,3]}" },
            new Object[] { "ink", 7, "{\"a\":5,\"l\":[4]}" }),
        new TestWorkbooks.Sheet("Stamped", new Object[] { "name", "Modified" }, new Object[] { "a", new TestWorkbooks.Date(2024, 1, 5) },
            new Object[] { "b", new TestWorkbooks.Date(2024, 3, 1) }));
  }

  private static int update(Connection c, String sql) throws SQLException {
    try (Statement st = c.createStatement()) {
      st.execute(sql);
      return st.getUpdateCount();
    }
  }

  private static List<String> rows(Connection c, String sql) throws SQLException {
    List<String> out = new ArrayList<String>();
    try (Statement st = c.createStatement(); ResultSet rs = st.executeQuery(sql)) {
      while (rs.next()) {
        StringBuilder sb = new StringBuilder();
        for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
          sb.append(i > 1 ? "," : "").append(rs.getString(i));
        }
        out.add(sb.toString());
      }
    }
    return out;
  }

  private Connection open(File book, String cacheUrl, String driver, String more) throws SQLException {
    return DriverManager.getConnection("jdbc:excel:URI=" + book.getPath() + ";TypeDetectionScheme=RowScan;CacheDriver=" + driver
        + ";CacheConnection='" + cacheUrl + "'" + more);
  }

  /** CACHE writes the rows of its query into the cache table: merged by key, or as its options say. */
  @Test
  void cacheStatementOnSqlite() throws Exception {
    File f = book();
    String url = "jdbc:sqlite:" + new File(dir, "cache.db").getPath();
    try (Connection c = open(f, url, "org.sqlite.JDBC", ""); Connection db = DriverManager.getConnection(url)) {
      assertEquals(2, update(c, "CACHE SELECT * FROM Items"));
      assertEquals(Arrays.asList("2,pen,3.0", "3,ink,7.0"), rows(db, "SELECT RowId, name, qty FROM Items ORDER BY RowId"));
      update(db, "UPDATE Items SET name = 'old'");
      assertEquals(1, update(c, "CACHE SELECT RowId, name FROM Items WHERE qty = 3"));
      assertEquals(Arrays.asList("pen,3.0", "old,7.0"), rows(db, "SELECT name, qty FROM Items ORDER BY RowId"), "merged by the key RowId");
      assertEquals(0, update(c, "CACHE T WITH SCHEMA ONLY SELECT RowId, name FROM Items"));
      assertEquals(Arrays.asList("0"), rows(db, "SELECT COUNT(*) FROM T"));
      assertEquals(2, update(c, "CACHE T WITH ALTER SCHEMA SELECT RowId, name, qty FROM Items"));
      assertEquals(1, update(c, "CACHE T WITH TRUNCATE SELECT RowId, qty FROM Items WHERE qty = 7"));
      assertEquals(Arrays.asList("3,null,7.0"), rows(db, "SELECT RowId, name, qty FROM T"));
      assertEquals(2, update(c, "CACHE T WITH DROP EXISTING, AUTOCOMMIT SELECT name, JSON_EXTRACT(data, '$.a') AS a, "
          + "JSON_COUNT(data, '$.l') AS n, JSON_SUM(data, '$.l'), JSON_MAX(data, '$.l') FROM Items"));
      assertEquals(Arrays.asList("pen,1,3,6.0,3.0", "ink,5,1,4.0,4.0"), rows(db, "SELECT * FROM T"));
      ResultSet tables = db.getMetaData().getTables(null, null, "%cdata_d_temp", null);
      assertFalse(tables.next(), "the temporary tables are dropped");
    }
    try (Connection c = open(f, url, "org.sqlite.JDBC", ";CacheOptions='InsertThenUpdate,BatchSize=1';CacheStatusConnection='" + url + "'");
        Connection db = DriverManager.getConnection(url)) {
      update(db, "UPDATE Items SET name = 'old'");
      update(db, "DELETE FROM Items WHERE RowId = 3");
      assertEquals(2, update(c, "CACHE SELECT * FROM Items"));
      assertEquals(Arrays.asList("pen", "ink"), rows(db, "SELECT name FROM Items ORDER BY RowId"), "inserted, then updated");
      assertEquals(Arrays.asList("Items,S,Records affected: 2"), rows(db, "SELECT TableName, Status, Info FROM cdata_cache_status"));
      update(db, "CREATE TABLE Strict (id INTEGER PRIMARY KEY, must TEXT NOT NULL)");
      assertThrows(SQLException.class, () -> update(c, "CACHE Strict SELECT RowId AS id FROM Items"));
      assertEquals(Arrays.asList("F"), rows(db, "SELECT Status FROM cdata_cache_status WHERE TableName = 'Strict'"));
    }
  }

  /** CHECKCACHE finds the rows the cache lacks, has over or holds out of date (by the timestamp column), and repairs them. */
  @Test
  void checkCacheFindsAndRepairs() throws Exception {
    File f = book();
    String url = "jdbc:sqlite:" + new File(dir, "cache.db").getPath();
    try (Connection c = open(f, url, "org.sqlite.JDBC", ";CacheOptions='TimestampColumn=Modified'");
        Connection db = DriverManager.getConnection(url)) {
      update(c, "CACHE SELECT * FROM Items");
      update(c, "CACHE SELECT * FROM Stamped");
      assertEquals(0, update(c, "CHECKCACHE Items"));
      update(db, "DELETE FROM Items WHERE RowId = 2");
      update(db, "INSERT INTO Items (RowId, name) VALUES (9, 'ghost')");
      update(db, "UPDATE Stamped SET Modified = 0 WHERE RowId = 2");
      assertEquals(2, update(c, "CHECKCACHE Items AGAINST Items"));
      assertEquals(1, update(c, "CHECKCACHE Stamped"));
      assertEquals(0, update(c, "CHECKCACHE Stamped START '2024-02-01'"), "the rows before START are left out");
      assertEquals(1, update(c, "CHECKCACHE Stamped START '2023-12-01' END NOW()"));
      assertEquals(2, update(c, "CHECKCACHE Items WITH REPAIR"));
      assertEquals(1, update(c, "CHECKCACHE Stamped WITH REPAIR"));
      assertEquals(Arrays.asList("2,pen", "3,ink"), rows(db, "SELECT RowId, name FROM Items ORDER BY RowId"));
      assertEquals(0, update(c, "CHECKCACHE Items"));
      assertEquals(0, update(c, "CHECKCACHE Stamped"));
    }
  }

  /** The syntax of the statements, and what they need. */
  @Test
  void statementRules() throws Exception {
    assertEquals("CACHE [T] WITH TRUNCATE, DROP EXISTING SELECT a FROM [Items]",
        ArgumentList.parse("CACHE T WITH TRUNCATE, DROP EXISTING SELECT a FROM Items").toString());
    CheckCacheStatement check = (CheckCacheStatement) ArgumentList.parse("CHECKCACHE c AGAINST (SELECT * FROM s WHERE x = 1) WITH REPAIR, SKIP DELETES START '2024-01-01'").getNode();
    assertEquals("s", check.getSource().getTable());
    assertTrue(check.isSyncEnabled() && check.skipsDeletes() && !check.skipsInserts());
    for (String bad : new String[] { "CACHE T WITH FOO SELECT 1", "CACHE T SELECT a FROM x UNION SELECT a FROM y", "CACHE T",
        "CHECKCACHE c WITH FIX" }) {
      assertThrows(ProviderException.class, () -> ArgumentList.parse(bad), bad);
    }
    File f = book();
    try (Connection c = DriverManager.getConnection("jdbc:excel:URI=" + f.getPath())) {
      SQLException e = assertThrows(SQLException.class, () -> update(c, "CACHE SELECT * FROM Items"));
      assertTrue(e.getMessage().contains("CACHE QUERY"), e.getMessage());
    }
    SqlServerDialect sqlServer = new SqlServerDialect(null);
    assertThrows(ClassNotFoundException.class, () -> sqlServer.createBulkCopy(new TransferOptions()), "no SQL Server driver here");
    TransferOptions rows = new TransferOptions();
    rows.useBulkCopy = false;
    assertNull(sqlServer.createBulkCopy(rows));
  }

  /** Column names are shortened to the cache database's limit, each unique in its table. */
  @Test
  void columnNamesAreShortened() throws Exception {
    Hashtable<String, String> used = new Hashtable<String, String>();
    QualifiedName t = new QualifiedName("t");
    assertEquals("Qntt", ColumnNameNormalizer.normalize(used, t, "Quantity", -1, true));
    String first = ColumnNameNormalizer.normalize(used, t, "description_of_item", 8, false);
    assertEquals("descrip", first);
    used.put("t[description_of_item]", first);
    assertEquals("descri0", ColumnNameNormalizer.normalize(used, t, "description_of_other", 8, false));
    assertEquals("descrip", ColumnNameNormalizer.normalize(used, new QualifiedName("u"), "description_x", 8, false), "per table");
    used.put("t[a]", "a");
    assertThrows(ProviderException.class, () -> ColumnNameNormalizer.normalize(used, t, "a", 1, false));
  }

  /** On PostgreSQL a name longer than its 63 characters is shortened; CACHE merges with ON CONFLICT. */
  @Test
  void cacheStatementOnPostgresql() throws Exception {
    assumeTrue(reachable(CacheTest.PG_URL), "no PostgreSQL at " + CacheTest.PG_URL);
    String longName = "a_column_name_that_is_much_longer_than_the_identifiers_postgres_keeps";
    File f = TestWorkbooks.write(new File(dir, "long.xlsx"),
        new TestWorkbooks.Sheet("Wide", new Object[] { "name", longName }, new Object[] { "pen", 1 }, new Object[] { "ink", 2 }));
    try (Connection db = DriverManager.getConnection(CacheTest.PG_URL)) {
      update(db, "DROP TABLE IF EXISTS \"Wide\"");
      try (Connection c = open(f, CacheTest.PG_URL, "org.postgresql.Driver", "")) {
        assertEquals(2, update(c, "CACHE SELECT * FROM Wide"));
        assertEquals(2, update(c, "CACHE SELECT * FROM Wide"));
      }
      List<String> names = new ArrayList<String>();
      try (ResultSet rs = db.getMetaData().getColumns(null, null, "Wide", null)) {
        while (rs.next()) {
          names.add(rs.getString("COLUMN_NAME"));
        }
      }
      assertEquals(Arrays.asList("RowId", "name", longName.substring(0, 62)), names);
      assertEquals(Arrays.asList("pen,1", "ink,2"), rows(db, "SELECT name, \"" + longName.substring(0, 62) + "\" FROM \"Wide\" ORDER BY 2"));
      update(db, "DROP TABLE \"Wide\"");
    }
  }

  /** On MariaDB CACHE merges with ON DUPLICATE KEY UPDATE, and the status of the runs is kept there. */
  @Test
  void cacheStatementOnMariadbWithStatus() throws Exception {
    assumeTrue(reachable(CacheTest.MARIADB_URL), "no MariaDB at " + CacheTest.MARIADB_URL);
    File f = book();
    String status = ";CacheStatusConnection='" + CacheTest.MARIADB_URL + "';CacheStatusProvider=org.mariadb.jdbc.Driver";
    try (Connection db = DriverManager.getConnection(CacheTest.MARIADB_URL)) {
      update(db, "DROP TABLE IF EXISTS `Items`");
      update(db, "DROP TABLE IF EXISTS `" + ReplicationHelper.STATUS_TABLE + "`");
      try (Connection c = open(f, CacheTest.MARIADB_URL, "org.mariadb.jdbc.Driver", status)) {
        assertEquals(2, update(c, "CACHE SELECT * FROM Items"));
        update(db, "UPDATE `Items` SET `name` = 'old'");
        assertEquals(2, update(c, "CACHE SELECT * FROM Items"));
        assertEquals(Arrays.asList("pen", "ink"), rows(db, "SELECT `name` FROM `Items` ORDER BY `RowId`"));
        ReplicationStatusTable table = ReplicationHelper.statusTable((ConnectionBase) c);
        assertTrue(table.isActive());
        StatusRow row = table.query((Formula) ArgumentList.parse("SELECT * FROM Items").getNode(), null, "Items");
        assertEquals("S", row.get("Status"));
        assertEquals(2, row.get("AffectedRows"));
        assertEquals("FROM [Items]", row.get("Query"));
        assertEquals("jdbc:mariadb://localhost:3306/cachetest", row.get("Destination"));
        table.drop();
      }
      update(db, "DROP TABLE `Items`");
    }
  }

  private static boolean reachable(String url) {
    try (Connection c = DriverManager.getConnection(url)) {
      return true;
    } catch (Exception e) {
      return false;
    }
  }
}
