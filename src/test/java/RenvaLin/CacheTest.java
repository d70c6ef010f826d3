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
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Query results copied into a cache database (AutoCache) and read back from it
 * (Offline), on SQLite and, where .ci/run started them on loopback, PostgreSQL and MariaDB
 * (CACHE_TEST_PG_URL, CACHE_TEST_MARIADB_URL override where they are); the dialects the pool
 * chooses and the SQL they write.
 */
public class CacheTest {
  static final String PG_URL = setting("CACHE_TEST_PG_URL", "jdbc:postgresql://localhost:5432/cachetest?user=cachetest&password=cachetest");
  static final String MARIADB_URL = setting("CACHE_TEST_MARIADB_URL", "jdbc:mariadb://localhost:3306/cachetest?user=cachetest&password=cachetest");

  @TempDir
  File dir;

  static String setting(String name, String def) {
    String v = System.getProperty(name, System.getenv(name));
    return v == null || v.isEmpty() ? def : v;
  }

  private File book(String pen) throws Exception {
    return TestWorkbooks.write(new File(dir, "items.xlsx"),
        new TestWorkbooks.Sheet("Items", new Object[] { "name", "qty" }, new Object[] { pen, 3 }, new Object[] { "ink", 7 }));
  }

  private static List<String> rows(Connection c, String sql) throws SQLException {
    List<String> out = new ArrayList<String>();
    try (Statement st = c.createStatement(); ResultSet rs = st.executeQuery(sql)) {
      while (rs.next()) {
        out.add(rs.getString(1) + "=" + rs.getInt(2));
      }
    }
    return out;
  }

  /** SELECT with AutoCache fills the cache table; the database has the rows; Offline reads them back. */
  private void cacheAndReadBack(String driver, String cacheUrl, String quote) throws Exception {
    File f = book("pen");
    String cache = ";TypeDetectionScheme=RowScan;CacheDriver=" + driver + ";CacheConnection='" + cacheUrl + "'";
    try (Connection c = DriverManager.getConnection("jdbc:excel:URI=" + f.getPath() + ";AutoCache=true" + cache)) {
      assertEquals(Arrays.asList("pen=3", "ink=7"), rows(c, "SELECT name, qty FROM Items ORDER BY qty"));
      try (Statement st = c.createStatement(); ResultSet rs = st.executeQuery("SELECT * FROM Items")) {
        assertEquals("RowId", rs.getMetaData().getColumnName(1));
      }
    }
    try (Connection db = DriverManager.getConnection(cacheUrl)) {
      assertEquals(Arrays.asList("pen=3", "ink=7"), rows(db, "SELECT " + quote + "name" + quote + ", " + quote + "qty" + quote
          + " FROM " + quote + "Items" + quote + " ORDER BY " + quote + "qty" + quote));
    }
    book("pencil");
    try (Connection c = DriverManager.getConnection("jdbc:excel:URI=" + f.getPath() + ";Offline=true" + cache)) {
      assertEquals(Arrays.asList("pen=3"), rows(c, "SELECT name, qty FROM Items WHERE qty < 5"), "read from the cache");
    }
    try (Connection c = DriverManager.getConnection("jdbc:excel:URI=" + f.getPath())) {
      assertEquals(Arrays.asList("pencil=3"), rows(c, "SELECT name, qty FROM Items WHERE qty < 5"), "the workbook changed");
    }
  }

  @Test
  void sqliteCache() throws Exception {
    cacheAndReadBack("org.sqlite.JDBC", "jdbc:sqlite:" + new File(dir, "cache.db").getPath(), "\"");
  }

  private static boolean reachable(String url) {
    try (Connection c = DriverManager.getConnection(url)) {
      return true;
    } catch (Exception e) {
      return false;
    }
  }

  @Test
  void postgresqlCache() throws Exception {
    assumeTrue(reachable(PG_URL), "no PostgreSQL at " + PG_URL);
    try (Connection db = DriverManager.getConnection(PG_URL); Statement st = db.createStatement()) {
      st.execute("DROP TABLE IF EXISTS \"Items\"");
    }
    cacheAndReadBack("org.postgresql.Driver", PG_URL, "\"");
  }

  @Test
  void mariadbCache() throws Exception {
    assumeTrue(reachable(MARIADB_URL), "no MariaDB at " + MARIADB_URL);
    try (Connection db = DriverManager.getConnection(MARIADB_URL); Statement st = db.createStatement()) {
      st.execute("DROP TABLE IF EXISTS `Items`");
    }
    cacheAndReadBack("org.mariadb.jdbc.Driver", MARIADB_URL, "`");
  }

  @Test
  void cacheSettingsAreChecked() throws Exception {
    File f = book("pen");
    SQLException e = assertThrows(SQLException.class, () -> {
      try (Connection c = DriverManager.getConnection("jdbc:excel:URI=" + f.getPath() + ";AutoCache=true;CacheDriver=org.sqlite.JDBC")) {
        rows(c, "SELECT * FROM Items");
      }
    });
    assertTrue(e.getMessage().contains("The Cache Connection property was not set."), e.getMessage());
    e = assertThrows(SQLException.class, () -> {
      try (Connection c = DriverManager.getConnection("jdbc:excel:URI=" + f.getPath()
          + ";AutoCache=true;CacheDriver=com.example.NoSuchDriver;CacheConnection=jdbc:nosuch:x")) {
        rows(c, "SELECT * FROM Items");
      }
    });
    assertTrue(e.getMessage().contains("com.example.NoSuchDriver"), e.getMessage());
  }

  @Test
  void poolChoosesTheDialectFromTheDriver() {
    ConnectionPool pool = new ConnectionPool(new ConnectionBase(new Properties()));
    Hashtable<String, String> p = new Hashtable<String, String>();
    assertTrue(pool.createConnection("org.sqlite.JDBC", p) instanceof SqliteProvider);
    assertTrue(pool.createConnection("org.postgresql.Driver", p) instanceof PostgreSqlDialect);
    assertTrue(pool.createConnection("jdbc:mysql://h/db", p) instanceof MySqlDialect);
    MariaDbDialect maria = (MariaDbDialect) pool.createConnection("org.mariadb.jdbc.Driver", p);
    assertTrue(maria.isVariant());
    assertTrue(pool.createConnection("com.microsoft.sqlserver.jdbc.SQLServerDriver", p) instanceof SqlServerDialect);
    JdbcProvider oracle = pool.createConnection("oracle.jdbc.OracleDriver", p);
    assertTrue(oracle instanceof OracleDialect3);
    assertEquals("true", oracle.getSettings().get("storesuppercaseidentifiers"));
    assertTrue(pool.createConnection("com.example.Unknown", p) instanceof GenericJdbcDialect);
  }

  @Test
  void dialectsWriteTheirSql() throws Exception {
    assertEquals("`a``b`", SqlDialect.forName("MySQL").quoteIdentifier("a`b"));
    assertEquals("[a]]b]", SqlDialect.forName("SQLServer").quoteIdentifier("a]b"));
    assertEquals("SELECT \"name\" FROM \"Items\" WHERE \"qty\" > ?",
        SqlDialect.forName("sqlite").toSql(ArgumentList.parse("SELECT [name] FROM Items WHERE qty > @min")));
    assertEquals("SELECT * FROM ( SELECT \"SQL\".*, ROWNUM \"ROW_NUMBER\" FROM (SELECT \"a\" FROM \"T\") \"SQL\" ) WHERE \"ROW_NUMBER\" <= 5",
        new OracleDialect().toSql(ArgumentList.parse("SELECT a FROM T LIMIT 5")));
    List<String> cols = Arrays.asList("id", "v");
    assertEquals("INSERT INTO t SELECT * FROM s AS B ON DUPLICATE KEY UPDATE `v`=VALUES(`v`)",
        new SingleStoreDialect().buildMerge("t", "s", cols, new int[] { 0 }));
    assertTrue(new OracleDialect().buildMerge("t", "s", cols, new int[] { 0 }).startsWith("MERGE INTO t A USING s B ON (A.\"id\"=B.\"id\")"));
    assertEquals(1, new OracleDialect().convertValue(Boolean.TRUE, java.sql.Types.BOOLEAN));
  }

  /** The merge of a temporary table into the target, run on SQLite: the row of the same key updated, the new one added. */
  @Test
  void mergeRunsOnSqlite() throws Exception {
    String url = "jdbc:sqlite:" + new File(dir, "m.db").getPath();
    try (Connection db = DriverManager.getConnection(url); Statement st = db.createStatement()) {
      st.execute("CREATE TABLE t (id INT PRIMARY KEY, v TEXT)");
      st.execute("CREATE TABLE s (id INT, v TEXT)");
      st.execute("INSERT INTO t VALUES (1, 'old'), (2, 'keep')");
      st.execute("INSERT INTO s VALUES (1, 'new'), (3, 'added')");
      st.execute(SqlDialect.SQLITE.buildMerge("t", "s", Arrays.asList("id", "v"), new int[] { 0 }));
      assertEquals(Arrays.asList("new=1", "keep=2", "added=3"), rows(db, "SELECT v, id FROM t ORDER BY id"));
    }
  }
  /** CacheMetadata keeps the columns in CacheLocation/cache.db; RSSBUS.EXCELADOOPS.CLEARCACHE (CacheTableCleaner) clears them. */
  @Test
  void metadataCacheAndItsCleaner() throws Exception {
    File f = book("pen");
    File cacheDir = new File(dir, "meta");
    try (Connection c = DriverManager.getConnection("jdbc:excel:URI=" + f.getPath() + ";CacheMetadata=true;CacheLocation=" + cacheDir.getPath())) {
      assertEquals(Arrays.asList("pen=3"), rows(c, "SELECT name, qty FROM Items WHERE name = 'pen'"));
      String url = "jdbc:sqlite:" + new File(cacheDir, "cache.db").getPath();
      try (Connection db = DriverManager.getConnection(url)) {
        assertEquals(Arrays.asList("Items=3"), rows(db, "SELECT TableName, COUNT(*) FROM sys_tablecolumns GROUP BY TableName"));
      }
      AttributeReader input = new AttributeReader();
      input.set("CacheType", "TABLECOLUMNS");
      input.set("Name", "Items");
      ((ConnectionBase) c).runOperation("RSSBUS.EXCELADOOPS.CLEARCACHE", input, null);
      try (Connection db = DriverManager.getConnection(url)) {
        assertEquals(Arrays.asList("null=0"), rows(db, "SELECT NULL, COUNT(*) FROM sys_tablecolumns"));
      }
      input.set("CacheType", "ALL");
      ((ConnectionBase) c).runOperation("RSSBUS.EXCELADOOPS.CLEARCACHE", input, null);
      try (Connection db = DriverManager.getConnection(url);
          ResultSet rs = db.getMetaData().getTables(null, null, "sys_%", null)) {
        assertFalse(rs.next(), "the metadata tables are dropped");
      }
    }
  }
}
