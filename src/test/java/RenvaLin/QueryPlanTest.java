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
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The query planner of a source that runs SQL: CapabilityChecker judges what the source
 * runs of a query by the SQL it declares (SQLCapabilities), SelectAnalysis finds the first part it
 * can't run and the rewriter TableRewriter.create chooses for that kind splits the select;
 * SourcePlanner runs the split on the cache database of an Offline connection, the engine running
 * the rest.
 */
public class QueryPlanTest {
  static final String ALL = "aggs,countdistinct,joins,subqueries,groupby,having,orderby,limit,offset";

  @TempDir
  File dir;

  private File book(String pen, int penQty) throws Exception {
    return TestWorkbooks.write(new File(dir, "shop.xlsx"),
        new TestWorkbooks.Sheet("Items", new Object[] { "name", "qty" }, new Object[] { pen, penQty }, new Object[] { "ink", 7 },
            new Object[] { "cap", 2 }),
        new TestWorkbooks.Sheet("Prices", new Object[] { "name", "price" }, new Object[] { "pen", 2 }, new Object[] { "ink", 5 },
            new Object[] { "pad", 4 }));
  }

  private String cacheDriver = "org.sqlite.JDBC";
  private String cacheUrl;

  private String cache() {
    String url = cacheUrl != null ? cacheUrl : "jdbc:sqlite:" + new File(dir, "cache.db").getPath();
    return ";TypeDetectionScheme=RowScan;CacheDriver=" + cacheDriver + ";CacheConnection='" + url + "'";
  }

  private static String text(Object v) {
    return v instanceof Number ? String.valueOf(Math.round(((Number) v).doubleValue())) : String.valueOf(v);
  }

  private static List<String> rows(Connection c, String sql) throws SQLException {
    List<String> out = new ArrayList<String>();
    try (Statement st = c.createStatement(); ResultSet rs = st.executeQuery(sql)) {
      while (rs.next()) {
        StringBuilder sb = new StringBuilder();
        for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
          sb.append(i > 1 ? "|" : "").append(text(rs.getObject(i)));
        }
        out.add(sb.toString());
      }
    }
    return out;
  }

  /** Copies the two sheets whole into the cache database (AutoCache). */
  private void fillCache(File f) throws Exception {
    try (Connection c = DriverManager.getConnection("jdbc:excel:URI=" + f.getPath() + ";AutoCache=true" + cache())) {
      rows(c, "SELECT * FROM Items");
      rows(c, "SELECT * FROM Prices");
    }
  }

  /** A checker of a source that declares the SQL given (and the criteria, null: the default, Partial). */
  static CapabilityChecker checker(String capabilities, String criteria) {
    Properties p = new Properties();
    p.setProperty(Capability.SQLCapabilities, capabilities);
    if (criteria != null) {
      p.setProperty(Capability.SQLCapabilityCriteria, criteria);
    }
    CapabilityChecker c = new CapabilityChecker();
    c.setContext(new ConnectionBase(p));
    return c;
  }

  static SupportLevel support(CapabilityChecker c, String sql) throws Exception {
    return c.analyze(new Selector(ArgumentList.parse(sql), Selector.QUERY)).getSupport();
  }

  /** The analysis of the query (as the checker normalized it) for the source the checker describes. */
  static SelectAnalysis analysis(CapabilityChecker c, String sql, Capabilities connection) throws Exception {
    c.analyze(new Selector(ArgumentList.parse(sql), Selector.QUERY));
    return new SelectAnalysis(((ArgumentList) c.query.getStatement()).getStatement(), c, connection);
  }

  static final String JOIN = "SELECT a.name, a.qty, b.price FROM Items a JOIN Prices b ON a.name = b.name ORDER BY a.name";
  static final String GROUPED = "SELECT b.name, COUNT(*) + 1 AS n FROM Prices b LEFT JOIN Items a ON a.name = b.name "
      + "GROUP BY b.name ORDER BY b.name";
  static final String ITEMS = "SELECT name, qty * 2 AS twice FROM Items WHERE qty > 1 ORDER BY qty DESC LIMIT 2";
  static final String LEN = "SELECT name FROM Items WHERE LEN(name) = 3 AND qty < 5";

  /**
   * Offline: joins, grouping, computed items and functions the cache database lacks read the cache
   * database (all of the query, or the part it runs), not the workbook that changed since.
   */
  @Test
  void offlineQueriesReadTheCache() throws Exception {
    File f = book("pen", 3);
    String[] queries = { JOIN, GROUPED, ITEMS, LEN };
    fillCache(f);
    List<List<String>> cached = new ArrayList<List<String>>();
    try (Connection c = DriverManager.getConnection("jdbc:excel:URI=" + f.getPath() + ";TypeDetectionScheme=RowScan")) {
      for (String q : queries) {
        cached.add(rows(c, q));
      }
    }
    assertEquals(Arrays.asList(Arrays.asList("ink|7|5", "pen|3|2"), Arrays.asList("ink|2", "pad|2", "pen|2"),
        Arrays.asList("ink|14", "pen|6"), Arrays.asList("pen", "cap")), cached);
    book("pencil", 1);
    try (Connection c = DriverManager.getConnection("jdbc:excel:URI=" + f.getPath() + ";Offline=true" + cache())) {
      for (int i = 0; i < queries.length; i++) {
        assertEquals(cached.get(i), rows(c, queries[i]), queries[i]);
      }
    }
    try (Connection c = DriverManager.getConnection("jdbc:excel:URI=" + f.getPath() + ";TypeDetectionScheme=RowScan")) {
      assertEquals(Arrays.asList("ink|14", "cap|4"), rows(c, ITEMS), "the workbook changed");
      assertEquals(Arrays.asList("cap"), rows(c, LEN));
    }
  }

  /** CapabilityChecker: how much of a query a source runs, by the SQL it declares. */
  @Test
  void checkerJudgesBySqlCapabilities() throws Exception {
    CapabilityChecker all = checker(ALL, CapabilityChecker.FULL_LABEL);
    assertEquals(SupportLevel.Complete, support(all, "SELECT a.name, SUM(b.price) AS total FROM Items a JOIN Prices b "
        + "ON a.name = b.name WHERE a.qty > 1 GROUP BY a.name HAVING SUM(b.price) > 1 ORDER BY a.name LIMIT 5 OFFSET 1"));
    assertEquals(SupportLevel.Complete, support(all, "SELECT COUNT(DISTINCT name) FROM Items, Prices"));
    assertEquals(SupportLevel.None, support(all, "SELECT name FROM Items UNION SELECT name FROM Prices"));
    // what the source does not declare, or can't read: a system table, a derived table, a table's *
    assertEquals(SupportLevel.Partial, support(checker(ALL.replace(",limit", ""), "Full"), "SELECT name FROM Items LIMIT 1"));
    assertEquals(SupportLevel.Partial, support(checker("aggs", "Full"), "SELECT COUNT(DISTINCT name) FROM Items"));
    assertEquals(SupportLevel.Partial, support(checker("innerjoins", "Full"), "SELECT a.name FROM Items a, Prices b"));
    assertEquals(SupportLevel.Partial, support(checker("outerjoins", "Full"), "SELECT a.name FROM Items a JOIN Prices b ON a.name = b.name"));
    assertEquals(SupportLevel.Partial, support(all, "SELECT COUNT(*) FROM sys_tables"));
    assertEquals(SupportLevel.Partial, support(all, "SELECT d.name FROM (SELECT name FROM Items) d"));
    assertEquals(SupportLevel.Partial, support(all, "SELECT a.*, b.price FROM Items a JOIN Prices b ON a.name = b.name"));
    // reading columns needs nothing; a WHERE is filtered only partly unless the criteria say Full
    assertEquals(SupportLevel.Complete, support(checker("", null), "SELECT name, qty FROM Items"));
    assertEquals(SupportLevel.Partial, support(checker(ALL, null), "SELECT name FROM Items WHERE qty > 1"));
  }

  /** SelectAnalysis finds the kind, TableRewriter.create the rewriter that splits the select at it. */
  @Test
  void eachKindChoosesItsRewriter() throws Exception {
    ConnectionBase connection = new ConnectionBase(new Properties());
    Object[][] cases = {
        { "innerjoins,outerjoins", "Full", "SELECT a.name, c.qty FROM Items a JOIN Prices b ON a.name = b.name FULL JOIN Items c ON c.name = b.name",
            RewriteKind.Join, JoinFlattener.class, "SELECT [a].name, [c].qty FROM ([Items] AS a JOIN [Prices] AS b ON [a].name = [b].name) "
                + "AS mj# FULL JOIN [Items] AS c ON [c].name = [b].name" },
        { ALL, null, "SELECT name FROM Items WHERE qty > 1", RewriteKind.Where, WhereRewriter.class,
            "SELECT name FROM ((SELECT * FROM [Items] WHERE qty > 1) AS sq#) AS sq# WHERE qty > 1" },
        { "aggs,groupby", "Full", "SELECT name, COUNT(*) AS c FROM Items GROUP BY name HAVING COUNT(*) > 1 ORDER BY c",
            RewriteKind.Having, HavingRewriter.class,
            "SELECT [hv#].* FROM (SELECT name, COUNT(*) AS c FROM [Items] GROUP BY name) AS hv# WHERE [hv#].c > 1 ORDER BY [hv#].c ASC" },
        { "orderby,offset", "Full", "SELECT name FROM Items ORDER BY name LIMIT 2 OFFSET 1", RewriteKind.Limit, LimitRewriter.class,
            "SELECT [lm#].* FROM (SELECT name FROM [Items] ORDER BY name ASC) AS lm# LIMIT 2 OFFSET 1" },
        { "orderby,limit", "Full", "SELECT name FROM Items ORDER BY name LIMIT 2 OFFSET 1", RewriteKind.Offset, OffsetRewriter.class,
            "SELECT [of#].* FROM (SELECT name FROM [Items] ORDER BY name ASC LIMIT 3) AS of# LIMIT 2 OFFSET 1" },
        { ALL, "Full", "SELECT name, qty * 2 AS twice FROM Items ORDER BY qty LIMIT 1", RewriteKind.SelectListItem,
            SelectListItemRewriter.class, "SELECT name, qty * 2 AS twice FROM ((SELECT * FROM [Items] ORDER BY qty ASC LIMIT 1) AS sq#) AS sq#" },
        { "aggs", "Full", "SELECT name, COUNT(*) FROM Items GROUP BY name", RewriteKind.Grouping, GroupingRewriter.class,
            "SELECT name, COUNT(*) FROM ([Items]) AS sq# GROUP BY name" },
        { ALL, "Full", "SELECT d.name FROM (SELECT name FROM Items) d", RewriteKind.SubSelect, SubSelectRewriter.class,
            "SELECT [d].name FROM (SELECT name FROM [Items]) AS d" },
        { "", "Full", "SELECT a.name FROM Items a, Prices b", RewriteKind.Full, FullRewriter.class,
            "SELECT [a].name FROM [Items] AS a, [Prices] AS b" },
        { "", null, "SELECT name FROM Items WHERE qty > 1 UNION SELECT name FROM Prices", RewriteKind.Union, UnionRewriter.class,
            "SELECT name FROM ((SELECT * FROM [Items] WHERE qty > 1) AS sq#) AS sq# WHERE qty > 1 UNION SELECT name FROM [Prices]" },
        // the rewriters that leave the select to the engine
        { "", "Full", "SELECT name FROM Items ORDER BY name", RewriteKind.OrderBy, ColumnOrderRewriter.class, null },
        { ALL, "Full", "SELECT 1 + 2", RewriteKind.NoTableSelectListItem, NoTableRewriter.class, null },
        { "", "Full", "SELECT COUNT(*) FROM sys_tables", RewriteKind.Full, FullRewriter.class, null } };
    for (Object[] c : cases) {
      SelectAnalysis s = analysis(checker((String) c[0], (String) c[1]), (String) c[2], connection);
      assertEquals(c[3], s.getKind(), (String) c[2]);
      TableRewriter r = TableRewriter.create(s);
      assertEquals(c[4], r.getClass(), (String) c[2]);
      AbstractBlockState plan = r.getRewritten(null);
      if (c[5] == null) {
        assertNull(plan, (String) c[2]);
      } else {
        assertEquals(c[5], String.valueOf(plan).replaceAll("\\d{4,}", "#"), (String) c[2]);
      }
    }
    assertNull(analysis(checker(ALL, "Full"), "SELECT name FROM Items WHERE qty > 1 ORDER BY name LIMIT 1", connection).getKind());
    // a blocker: where an element stands in a condition
    ExpressionPart where = ArgumentList.parse("SELECT x FROM t WHERE a = 1 AND UPPER(b) = 'X'").getQuery().getCondition();
    Expression2 upper = ((ComparisonExpr) ((LogicalExpr) where).getRight()).getLeft();
    assertEquals(SelectAnalysis.Nesting.Nested, SelectAnalysis.getNesting(where, upper));
    assertEquals(SelectAnalysis.Nesting.Same, SelectAnalysis.getNesting(upper, upper));
    assertEquals(SelectAnalysis.Nesting.NotNested, SelectAnalysis.getNesting(((LogicalExpr) where).getLeft(), upper));
  }

  /** The split plans run on a SQLite cache (SourcePlanner) give the rows the engine gives for the query over the workbook. */
  @Test
  void splitPlansGiveTheRowsOfTheQuery() throws Exception {
    File f = book("pen", 3);
    fillCache(f);
    try (Connection c = DriverManager.getConnection("jdbc:excel:URI=" + f.getPath() + cache())) {
      ConnectionBase connection = (ConnectionBase) c;
      SourcePlanner planner = new SourcePlanner(connection, connection.getCacheManager().getStore().getDatabase());
      String[][] cases = {
          { "innerjoins,outerjoins", "Full", "SELECT a.name, b.price, c.qty FROM Items a JOIN Prices b ON a.name = b.name "
              + "FULL JOIN Items c ON c.name = b.name ORDER BY c.qty" },
          { ALL, null, "SELECT a.name, b.price FROM Items a JOIN Prices b ON a.name = b.name WHERE a.qty > 1 AND b.price < 5" },
          { "aggs,groupby,orderby", "Full", "SELECT name, SUM(qty) AS s FROM Items GROUP BY name HAVING SUM(qty) > 2 ORDER BY s DESC" },
          { "orderby,offset", "Full", "SELECT name FROM Items ORDER BY name LIMIT 2 OFFSET 1" },
          { "orderby,limit", "Full", "SELECT name FROM Items ORDER BY qty LIMIT 1 OFFSET 1" },
          { "joins", "Full", "SELECT b.name, COUNT(*) AS n FROM Prices b LEFT JOIN Items a ON a.name = b.name GROUP BY b.name ORDER BY b.name" },
          { "", "Full", "SELECT a.name, b.price FROM Items a, Prices b WHERE a.name = b.name ORDER BY b.price" } };
      for (String[] q : cases) {
        SelectAnalysis s = analysis(checker(q[0], q[1]), q[2], connection);
        AbstractBlockState plan = TableRewriter.create(s).getRewritten(null);
        assertNotNull(plan, q[2]);
        DefaultOutcome split = planner.evaluate((Formula) plan);
        List<String> got = new ArrayList<String>();
        while (split.next()) {
          StringBuilder sb = new StringBuilder();
          for (int i = 0; i < split.getColumns().length; i++) {
            sb.append(i > 0 ? "|" : "").append(text(split.getValue(i)));
          }
          got.add(sb.toString());
        }
        assertEquals(rows(c, q[2]), got, s.getKind() + ": " + plan);
      }
    }
  }

  /**
   * A MariaDB cache (where .ci/run started one; CACHE_TEST_MARIADB_URL) runs no FULL JOIN: it joins
   * what comes before (JoinFlattener), or the tables are read whole, and the engine does the FULL JOIN.
   */
  @Test
  void mariadbCacheLeavesTheFullJoinToTheEngine() throws Exception {
    cacheDriver = "org.mariadb.jdbc.Driver";
    cacheUrl = CacheTest.MARIADB_URL;
    try (Connection db = DriverManager.getConnection(cacheUrl); Statement st = db.createStatement()) {
      st.execute("DROP TABLE IF EXISTS `Items`");
      st.execute("DROP TABLE IF EXISTS `Prices`");
    } catch (SQLException e) {
      assumeTrue(false, "no MariaDB at " + cacheUrl);
    }
    File f = book("pen", 3);
    fillCache(f);
    String[] queries = { "SELECT a.name, b.price, c.qty FROM Items a JOIN Prices b ON a.name = b.name FULL JOIN Items c ON c.name = b.name ORDER BY c.qty",
        "SELECT i.name, p.price FROM Items i FULL JOIN Prices p ON i.name = p.name ORDER BY p.price" };
    List<List<String>> live = new ArrayList<List<String>>();
    try (Connection c = DriverManager.getConnection("jdbc:excel:URI=" + f.getPath() + ";TypeDetectionScheme=RowScan")) {
      for (String q : queries) {
        live.add(rows(c, q));
      }
    }
    assertEquals(Arrays.asList("null|null|2", "pen|2|3", "ink|5|7"), live.get(0));
    book("pencil", 1);
    try (Connection c = DriverManager.getConnection("jdbc:excel:URI=" + f.getPath() + ";Offline=true" + cache())) {
      for (int i = 0; i < queries.length; i++) {
        assertEquals(live.get(i), rows(c, queries[i]), queries[i]);
      }
    }
  }
}
