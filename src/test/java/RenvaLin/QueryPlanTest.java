package RenvaLin;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Issue 8, the query planner of a source that runs SQL: CapabilityChecker judges what the source
 * runs of a query by the SQL it declares, SelectAnalysis finds the first part it can't run and the
 * rewriter TableRewriter.create chooses for it splits the select; SourcePlanner runs the split on the
 * cache database of an Offline connection, the engine running the rest.
 */
public class QueryPlanTest {
  @TempDir
  File dir;

  private File book(int penQty) throws Exception {
    return TestWorkbooks.write(new File(dir, "shop.xlsx"),
        new TestWorkbooks.Sheet("Items", new Object[] { "name", "qty" }, new Object[] { "pen", penQty }, new Object[] { "ink", 7 },
            new Object[] { "cap", 2 }),
        new TestWorkbooks.Sheet("Prices", new Object[] { "name", "price" }, new Object[] { "pen", 2 }, new Object[] { "ink", 5 },
            new Object[] { "pad", 4 }));
  }

  private static List<String> rows(Connection c, String sql) throws SQLException {
    List<String> out = new ArrayList<String>();
    try (Statement st = c.createStatement(); ResultSet rs = st.executeQuery(sql)) {
      int n = rs.getMetaData().getColumnCount();
      while (rs.next()) {
        StringBuilder sb = new StringBuilder();
        for (int i = 1; i <= n; i++) {
          Object v = rs.getObject(i);
          sb.append(i > 1 ? "|" : "").append(v instanceof Number ? String.valueOf(Math.round(((Number) v).doubleValue())) : v);
        }
        out.add(sb.toString());
      }
    }
    return out;
  }

  static final String JOIN = "SELECT a.name, a.qty, b.price FROM Items a JOIN Prices b ON a.name = b.name ORDER BY a.name";
  static final String GROUPED = "SELECT b.name, COUNT(*) + 1 AS n FROM Prices b LEFT JOIN Items a ON a.name = b.name "
      + "GROUP BY b.name ORDER BY b.name";
  static final String ITEMS = "SELECT name, qty * 2 AS twice FROM Items WHERE qty > 1 ORDER BY qty DESC LIMIT 2";

  /** Offline: joins, grouping and computed items read the cache database, not the workbook that changed since. */
  @Test
  void offlineQueriesReadTheCache() throws Exception {
    File f = book(3);
    String cache = ";TypeDetectionScheme=RowScan;CacheDriver=org.sqlite.JDBC;CacheConnection='jdbc:sqlite:" + new File(dir, "cache.db").getPath() + "'";
    List<String> join;
    List<String> grouped;
    List<String> items;
    try (Connection c = DriverManager.getConnection("jdbc:excel:URI=" + f.getPath() + ";AutoCache=true" + cache)) {
      rows(c, "SELECT * FROM Items");
      rows(c, "SELECT * FROM Prices");
      join = rows(c, JOIN);
      grouped = rows(c, GROUPED);
      items = rows(c, ITEMS);
    }
    assertEquals(Arrays.asList("ink|7|5", "pen|3|2"), join);
    assertEquals(Arrays.asList("ink|2", "pad|2", "pen|2"), grouped);
    assertEquals(Arrays.asList("ink|14", "pen|6"), items);
    book(1);
    try (Connection c = DriverManager.getConnection("jdbc:excel:URI=" + f.getPath() + ";Offline=true" + cache)) {
      assertEquals(join, rows(c, JOIN), "the cache database runs the join");
      assertEquals(grouped, rows(c, GROUPED), "the cache joins, the engine groups");
      assertEquals(items, rows(c, ITEMS), "the cache filters, sorts and pages, the engine computes qty * 2");
    }
    try (Connection c = DriverManager.getConnection("jdbc:excel:URI=" + f.getPath() + ";TypeDetectionScheme=RowScan")) {
      assertEquals(Arrays.asList("ink|14", "cap|4"), rows(c, ITEMS), "the workbook changed");
    }
  }
}
