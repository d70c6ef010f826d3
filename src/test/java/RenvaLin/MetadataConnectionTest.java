package RenvaLin;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * ConnectionWrapper2, the metadata connection over a workbook connection that the MySQL-protocol
 * databases are (SchemaConnection): its listings, statements prepared without running them, and the
 * parameter types a statement implies (ParameterDescription).
 */
public class MetadataConnectionTest {
  @TempDir
  static File dir;
  static ConnectionBase connection;
  static ConnectionWrapper2 metadata;

  @BeforeAll
  static void open() throws Exception {
    File book = TestWorkbooks.write(new File(dir, "book.xlsx"),
        new TestWorkbooks.Sheet("Data", new Object[] { "item", "price" }, new Object[] { "pen", 1.5 },
            new Object[] { "ink", 3 }, new Object[] { "cap", 2 }),
        new TestWorkbooks.Sheet("Other", new Object[] { "a" }, new Object[] { "x" }));
    connection = new ConnectionBase("URI=" + book.getPath());
    metadata = new ConnectionWrapper2(connection, "book", connection.getUserConnectionId());
    metadata.open();
  }

  @AfterAll
  static void close() throws Exception {
    metadata.close();
  }

  private static List<String> names(Object[] items) throws Exception {
    List<String> out = new ArrayList<String>();
    for (Object o : items) {
      out.add(o instanceof TableInfo ? ((TableInfo) o).getName() : o instanceof ColumnInfo ? ((ColumnInfo) o).getName()
          : ((PrivilegeInfo) o).getName());
    }
    return out;
  }

  private static List<String> column(EvalRow rows) throws Exception {
    List<String> out = new ArrayList<String>();
    try {
      while (rows.next()) {
        out.add(String.valueOf(rows.getValue(0)));
      }
    } finally {
      rows.close();
    }
    return out;
  }

  @Test
  public void listsTablesViewsAndColumnsOfTheWorkbook() throws Exception {
    assertEquals(Arrays.asList("Data", "Other"), names(metadata.getTables(null, null, null)));
    assertEquals(0, metadata.getViews(null, null, null).length);
    assertEquals(Arrays.asList("RowId", "item", "price"), names(metadata.getColumns(null, null, "Data")));
  }

  @Test
  public void preparesWithoutRunningAndRunsWithValues() throws Exception {
    PreparedQuery select = metadata.prepare(ArgumentList.parse("SELECT item FROM Data WHERE RowId > ?"));
    assertTrue(select.isQuery());
    assertEquals(Arrays.asList("item"), names(select.getColumns()));
    assertEquals(1, select.getParameters().length);
    FieldSpec two = new FieldSpec();
    two.add(new QueryParameter("1", Types.INTEGER, Integer.valueOf(2)));
    assertEquals(Arrays.asList("ink", "cap"), column(metadata.executePrepared(select, two)));

    // a prepared DELETE changes nothing until it runs
    PreparedQuery delete = metadata.prepare(ArgumentList.parse("DELETE FROM Other WHERE a = ?"));
    assertFalse(delete.isQuery());
    assertEquals(0, delete.getColumns().length);
    assertEquals(Arrays.asList("x"), column(metadata.executeSql("SELECT a FROM Other", null)));
    FieldSpec x = new FieldSpec();
    x.add(new QueryParameter("1", "x"));
    assertEquals(1, metadata.executePrepared(delete, x).getUpdateCount());
    assertEquals(new ArrayList<String>(), column(metadata.executeSql("SELECT a FROM Other", null)));
  }

  @Test
  public void parametersTakeTheTypesTheStatementImplies() throws Exception {
    ParameterDescription d = connection.describeParameters(null, null,
        "SELECT * FROM Data d WHERE d.RowId = ? AND item IN (?, ?) AND ? > 5 AND RowId BETWEEN ? AND 9 AND price LIKE @p");
    assertEquals(6, d.getCount());
    assertEquals(Arrays.asList(Types.INTEGER, Types.VARCHAR, Types.VARCHAR, Types.INTEGER, Types.INTEGER, Types.VARCHAR),
        Arrays.asList(d.getType(0), d.getType(1), d.getType(2), d.getType(3), d.getType(4), d.getType(5)));
    assertEquals("@p", d.getName(5));
    ParameterDescription update = connection.describeParameters(null, null, "UPDATE Data SET item = ? WHERE RowId = ?");
    assertEquals(Types.VARCHAR, update.getType(0));
    assertEquals(Types.INTEGER, update.getType(1));
    // an untyped value is given the type of the column it meets before the statement runs
    FieldSpec values = new FieldSpec();
    QueryParameter three = new QueryParameter("1", "3");
    values.add(three);
    assertFalse(three.hasType());
    assertEquals(Arrays.asList("cap"), column(metadata.executeSql("SELECT item FROM Data WHERE RowId > ?", values)));
    assertEquals(Types.INTEGER, three.getType());
  }
}
