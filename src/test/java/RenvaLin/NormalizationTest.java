package RenvaLin;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Every query passes through NormalizationPipeline (the provider's NormalizationOptions)
 * before the engine evaluates it, and the rewritten forms give the rows of their plain equivalents.
 * A connection with NormalizationOptions= (none) evaluates the statements as written.
 */
public class NormalizationTest {
  @TempDir
  static File dir;
  static File book;

  @BeforeAll
  static void makeWorkbook() throws Exception {
    book = TestWorkbooks.write(new File(dir, "norm.xlsx"),
        new TestWorkbooks.Sheet("People", new Object[] { "name", "dept", "qty", "tags" },
            new Object[] { "ann", "A", 3, "x,y" }, new Object[] { "bob", "B", 5, "y" },
            new Object[] { "cy", "A", 7, "z,x,w" }, new Object[] { "dee", "C", null, null }),
        new TestWorkbooks.Sheet("Dept", new Object[] { "dept", "title" },
            new Object[] { "A", "Alpha" }, new Object[] { "B", "Beta" }, new Object[] { "D", "Delta" }));
  }

  private static List<String> rows(String sql, String options) throws SQLException {
    try (Connection c = DriverManager.getConnection("jdbc:excel:URI=" + book.getPath() + options);
        ResultSet rs = c.createStatement().executeQuery(sql)) {
      List<String> out = new ArrayList<String>();
      int n = rs.getMetaData().getColumnCount();
      while (rs.next()) {
        StringBuilder sb = new StringBuilder();
        for (int i = 1; i <= n; i++) {
          sb.append(i > 1 ? "|" : "").append(rs.getString(i));
        }
        out.add(sb.toString());
      }
      return out;
    }
  }

  private static List<String> rows(String sql) throws SQLException {
    return rows(sql, "");
  }

  private static List<String> sorted(List<String> rows) {
    Collections.sort(rows);
    return rows;
  }

  /** The rewritten form gives the rows of the plain one. */
  private static void same(String rewritten, String plain) throws SQLException {
    assertEquals(sorted(rows(plain)), sorted(rows(rewritten)), rewritten);
  }

  /** The rows the query gives normalized are those the engine gives it without normalizations. */
  private static void asWritten(String sql) throws SQLException {
    assertEquals(sorted(rows(sql, ";NormalizationOptions=")), sorted(rows(sql)), sql);
  }

  /** The statement as the normalizations named leave it. */
  private static String normalized(String sql, String... options) throws Exception {
    ArgumentList args = ArgumentList.parse(sql);
    NormalizationSettings settings = NormalizationSettings.fromOptions(options);
    settings.apply(args, null);
    return String.valueOf(args.getNode());
  }

  @Test
  public void iifBecomesCase() throws Exception {
    asWritten("SELECT name, IIF(qty > 4, 'big', 'small') AS size FROM People");
    same("SELECT name, IIF(qty > 4, 'big', 'small') AS size FROM People",
        "SELECT name, CASE WHEN qty > 4 THEN 'big' ELSE 'small' END AS size FROM People");
    assertEquals("SELECT CASE WHEN a > 1 THEN 'x' ELSE 'y' END AS s FROM [t]",
        normalized("SELECT IIF(a > 1, 'x', 'y') AS s FROM t", "FunctionSubstitute"));
  }

  @Test
  public void notIsPushedDownToThePredicates() throws Exception {
    asWritten("SELECT name FROM People WHERE NOT (qty > 4 OR dept = 'B')");
    same("SELECT name FROM People WHERE NOT (qty > 4 OR dept = 'B')", "SELECT name FROM People WHERE qty <= 4 AND dept <> 'B'");
    assertEquals("SELECT * FROM [t] WHERE (a <= 1 AND b IS NOT NULL)",
        normalized("SELECT * FROM t WHERE NOT (a > 1 OR b IS NULL)", "CriteriaWithNot"));
    // NOT over NOT cancels; NOT of a predicate without an opposite stays
    assertEquals("SELECT * FROM [t] WHERE (a = 1 OR NOT b LIKE 'x%')",
        normalized("SELECT * FROM t WHERE NOT (NOT a = 1 AND b LIKE 'x%')", "CriteriaWithNot"));
  }

  @Test
  public void likeWithoutWildcardsIsAnEquality() throws Exception {
    asWritten("SELECT name FROM People WHERE name LIKE 'BOB'");
    same("SELECT name FROM People WHERE name LIKE 'BOB'", "SELECT name FROM People WHERE name = 'BOB'");
    assertEquals("SELECT * FROM [t] WHERE a = 'abc'", normalized("SELECT * FROM t WHERE a LIKE 'abc'", "Criteria"));
    for (String pattern : new String[] { "'a%'", "'a_c'", "'[ab]c'" }) {
      assertEquals("SELECT * FROM [t] WHERE a LIKE " + pattern,
          normalized("SELECT * FROM t WHERE a LIKE " + pattern, "Criteria"));
    }
  }

  @Test
  public void fullJoinIsTheUnionOfLeftAndRightJoin() throws Exception {
    asWritten("SELECT p.name, d.title FROM People p FULL JOIN Dept d ON p.dept = d.dept");
    same("SELECT p.name, d.title FROM People p FULL JOIN Dept d ON p.dept = d.dept",
        "SELECT p.name, d.title FROM People p LEFT JOIN Dept d ON p.dept = d.dept"
            + " UNION SELECT p.name, d.title FROM People p RIGHT JOIN Dept d ON p.dept = d.dept");
    assertTrue(normalized("SELECT a.x, b.y FROM a FULL JOIN b ON a.k = b.k", "FullOuterJoin")
        .matches("SELECT \\[q0\\]\\.\\* FROM \\(.* LEFT JOIN .* UNION .* RIGHT JOIN .*\\) AS q0"));
    // a FULL join under an aggregate keeps the engine's own evaluation
    String counted = "SELECT COUNT(*) FROM [a] FULL JOIN [b] ON [a].k = [b].k";
    assertEquals(counted, normalized(counted, "FullOuterJoin"));
  }

  @Test
  public void crossApplyOfStringSplitJoinsItsParts() throws Exception {
    assertEquals(List.of("ann|x", "ann|y", "bob|y", "cy|w", "cy|x", "cy|z"),
        sorted(rows("SELECT p.name, s.value FROM People p CROSS APPLY STRING_SPLIT(p.tags, ',') AS s")));
    assertEquals(sorted(rows("SELECT name, s.value FROM People CROSS APPLY (SELECT 'a' AS value UNION ALL SELECT 'b') s")),
        sorted(rows("SELECT name, value FROM People CROSS APPLY STRING_SPLIT('a;b', ';')")));
    assertEquals(List.of("cy|w|3", "cy|z|1"),
        rows("SELECT p.name, s.value, s.ordinal FROM People p CROSS APPLY STRING_SPLIT(p.tags, ',', 1) s"
            + " WHERE p.name = 'cy' AND s.value <> 'x' ORDER BY s.value"));
    SQLException e = assertThrows(SQLException.class,
        () -> rows("SELECT * FROM People CROSS APPLY STRING_SPLIT(People.tags, ',') CROSS APPLY STRING_SPLIT(People.name, 'n')"));
    assertTrue(e.getMessage().contains("requires an alias"), e.getMessage());
  }

  @Test
  public void groupByAndOrderByAliasesAreReplaced() throws Exception {
    same("SELECT qty * 2 AS twice, COUNT(*) AS n FROM People GROUP BY twice",
        "SELECT qty * 2 AS twice, COUNT(*) AS n FROM People GROUP BY qty * 2");
    assertEquals(rows("SELECT dept, SUM(qty) AS total FROM People GROUP BY dept ORDER BY total DESC"),
        rows("SELECT dept, SUM(qty) AS total FROM People GROUP BY dept ORDER BY SUM(qty) DESC"));
    assertEquals("SELECT dept, SUM(qty) AS total FROM [t] GROUP BY dept ORDER BY total DESC",
        normalized("SELECT dept, SUM(qty) AS total FROM t GROUP BY dept ORDER BY SUM(qty) DESC", "ReplaceByAliasInOrderBy"));
    // GROUP BY () is the one group of all rows
    assertEquals(List.of("4"), rows("SELECT COUNT(*) FROM People GROUP BY ()"));
  }

  @Test
  public void tableAliasesAreResolvedAndChecked() throws Exception {
    same("SELECT p.name FROM People p JOIN Dept d ON p.dept = d.dept WHERE d.title = 'Alpha'",
        "SELECT name FROM People WHERE dept = 'A'");
    assertEquals(List.of("ann", "bob", "cy"),
        rows("SELECT name FROM People p WHERE EXISTS (SELECT 1 FROM Dept d WHERE d.dept = p.dept)"));
    SQLException unknown = assertThrows(SQLException.class, () -> rows("SELECT x.name FROM People p"));
    assertTrue(unknown.getMessage().contains("No table found with the alias 'x'"), unknown.getMessage());
    SQLException byName = assertThrows(SQLException.class, () -> rows("SELECT People.name FROM People p"));
    assertTrue(byName.getMessage().contains("invalid because an alias is specified"), byName.getMessage());
    SQLException inJoin = assertThrows(SQLException.class,
        () -> rows("SELECT p.name FROM People p JOIN Dept d ON p.dept = e.dept"));
    assertTrue(inJoin.getMessage().contains("alias 'e'"), inJoin.getMessage());
  }

  @Test
  public void identifiersAreDefaultedAndTruncated() throws Exception {
    assertEquals(rows("SELECT name FROM People WHERE qty > 4"),
        rows("SELECT name FROM People WHERE qty > 4", ";NormalizationOptions=AnnotateTableName"));
    assertEquals("SELECT name FROM [CData].[Excel].[People]", annotate("SELECT name FROM People", -1));
    assertEquals("SELECT * FROM [CData].[Excel].[LongN] AS l", annotate("SELECT * FROM LongName AS l", 5));
  }

  /** The statement with its table names defaulted to catalog CData and schema Excel and cut to the length. */
  private static String annotate(String sql, int maxLength) throws Exception {
    TableNameRewriter names = new TableNameRewriter();
    names.setDefaultCatalog("CData");
    names.setDefaultSchema("Excel");
    names.setMaxLength(maxLength);
    ArgumentList args = ArgumentList.parse(sql);
    assertTrue(names.rewrite(args));
    return String.valueOf(args.getNode());
  }

  @Test
  public void distinctOverUniqueColumnsIsRemoved() throws Exception {
    asWritten("SELECT DISTINCT RowId, dept FROM People");
    same("SELECT DISTINCT RowId, dept FROM People", "SELECT RowId, dept FROM People");
    // without the key the duplicates go
    assertEquals(List.of("A", "B", "C"), sorted(rows("SELECT DISTINCT dept FROM People")));
    Context2 keyed = new Context2(null, null) {
      @Override
      public ColumnInfo[] getTableColumns(String catalog, String schema, String table) {
        return new ColumnInfo[] { new ColumnFactory(0, "", "", table, table, "id", "id", java.sql.Types.INTEGER, 0, 10, 0, 0,
            true, false, false, false, true, false, false, "id", null, null) };
      }
    };
    String[] remove = { "RemoveDistinctIfColumnUnique" };
    for (String[] c : new String[][] { { "SELECT DISTINCT id, a FROM t", "SELECT id, a FROM [t]" },
        { "SELECT DISTINCT a FROM t", "SELECT DISTINCT a FROM [t]" },
        { "SELECT DISTINCT t.id FROM t JOIN u ON t.a = u.a", "SELECT DISTINCT [t].id FROM [t] JOIN [u] ON [t].a = [u].a" } }) {
      ArgumentList args = ArgumentList.parse(c[0]);
      NormalizationSettings.fromOptions(remove).apply(args, keyed);
      assertEquals(c[1], String.valueOf(args.getNode()));
    }
  }

  @Test
  public void constantAggregatesAreFolded() throws Exception {
    asWritten("SELECT dept, MAX(1) AS one, COUNT(*) AS n FROM People GROUP BY dept");
    same("SELECT dept, MAX(1) AS one, COUNT(*) AS n FROM People GROUP BY dept",
        "SELECT dept, 1 AS one, COUNT(*) AS n FROM People GROUP BY dept");
    assertEquals("SELECT dept, 1 AS one FROM [t] GROUP BY dept",
        normalized("SELECT dept, MIN(1) AS one FROM t GROUP BY dept", "ConstantColumn"));
    // alone, the aggregate keeps the query one row
    assertEquals(List.of("1"), rows("SELECT MAX(1) FROM People"));
  }

  @Test
  public void optionsAndChecksFailAsTheySay() throws Exception {
    ProviderException e = assertThrows(ProviderException.class, () -> NormalizationSettings.fromOptions(new String[] { "NoSuch" }));
    assertTrue(e.getMessage().contains("NoSuch"));
    assertEquals("SELECT * FROM [t] WHERE a IN (1, 2, 3)",
        normalized("SELECT * FROM t WHERE a = 1 OR a = 2 OR 3 = a", "ReplaceOrLogicalOperatorWithInClause"));
    assertEquals("SELECT * FROM [t] WHERE a > 2", normalized("SELECT * FROM t WHERE 1 = 1 AND a > 2 AND a > 2", "PredictTrue", "MinimizeCriteria"));
    // statements keep their parameters unbound through the normalizations
    try (Connection c = DriverManager.getConnection("jdbc:excel:URI=" + book.getPath())) {
      java.sql.PreparedStatement ps = c.prepareStatement("SELECT name FROM People WHERE name LIKE ?");
      for (String[] run : new String[][] { { "b%", "bob" }, { "cy", "cy" } }) {
        ps.setString(1, run[0]);
        ResultSet rs = ps.executeQuery();
        assertTrue(rs.next());
        assertEquals(run[1], rs.getString(1));
        assertFalse(rs.next());
      }
    }
  }
}
