package RenvaLin;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The metadata layer's parts: table references, readers and wrappers of results, parameter metadata, OFTP SSID. */
class MetadataPartsTest {
  @TempDir
  File dir;

  private File book() throws Exception {
    return TestWorkbooks.write(new File(dir, "book.xlsx"),
        new TestWorkbooks.Sheet("Sheet1", new Object[] { "Name", "Age", "City" }, new Object[] { "Ann", 41, "Oslo" }),
        new TestWorkbooks.Sheet("Sheet2", new Object[] { "Id" }, new Object[] { 1 }));
  }

  private static ColumnInfo column(String name, int type) {
    return new ColumnInfo(0, null, null, "T", name, type, 0, 0, 0, 0, false, false, false, true, false, false, false,
        name, null, null);
  }

  @Test
  void tableReferencesWithWildcardRanges() throws Exception {
    SheetLookup lookup = SheetLookup.parse("'My Sheet'#B2:D*");
    assertEquals("My Sheet", lookup.name);
    assertArrayEquals(new int[] { 2, 4, 2, -1 },
        new int[] { lookup.range.startIndex, lookup.range.endIndex, lookup.range.firstRow, lookup.range.lastRow });
    SheetLookup all = SheetLookup.parse("Sheet1!A3:**");
    assertArrayEquals(new int[] { 1, -1, 3, -1 }, new int[] { all.range.startIndex, all.range.endIndex, all.range.firstRow, all.range.lastRow });
    assertEquals(5, SheetLookup.parse("Sheet1#A1:*5").range.lastRow);
    assertNull(SheetLookup.parse("Sheet1"));
    assertNull(SheetLookup.parse("Sheet1#nonsense"));
    AddressRule rule = AddressRule.parse("Sheet1#A1:B*");
    assertTrue(rule.valid);
    assertEquals(2, rule.range.endIndex);

    try (Connection c = DriverManager.getConnection("jdbc:excel:URI=" + book().getPath() + ";DefineTables=Two=Sheet1!A1:B*");
        ResultSet rs = c.getMetaData().getColumns(null, null, "Two", null)) {
      List<String> names = new ArrayList<String>();
      while (rs.next()) {
        names.add(rs.getString("COLUMN_NAME"));
      }
      assertEquals(Arrays.asList("RowId", "Name", "Age"), names);
    }
  }

  @Test
  void primaryKeyReaderListsKeyedTablesOfAConnection() throws Exception {
    try (Connection c = DriverManager.getConnection("jdbc:excel:URI=" + book().getPath())) {
      SchemaList schemas = new SchemaList().add(new SchemaEntry("Excel", (ConnectionBase) c));
      ColumnInfo[] columns = { column("CONSTRAINT_TYPE", Types.VARCHAR), column("TABLE_NAME", Types.VARCHAR) };
      PrimaryKeyReader reader = new PrimaryKeyReader(schemas, columns);
      EvalRow rows = reader.execute();
      List<String> tables = new ArrayList<String>();
      while (rows.next()) {
        assertEquals("PRIMARY KEY", rows.getValue(0));
        tables.add((String) rows.getValue(1));
      }
      assertEquals(Arrays.asList("Sheet1", "Sheet2"), tables);
      reader.setFilter("Excel", "Sheet2");
      rows = reader.execute();
      assertTrue(rows.next());
      assertEquals("Sheet2", rows.getValue(1));
      List<String> errors = new ArrayList<String>();
      reader.setFilter("Excel", "Missing");
      reader.setListener((level, source, message) -> errors.add(source));
      assertTrue(!reader.execute().next());
      assertEquals(Arrays.asList("PrimaryKeyReader"), errors);
    }
  }

  @Test
  void telemetryCountsFetchedRowsUnlessDisabled() throws Exception {
    ColumnInfo[] columns = { column("A", Types.INTEGER) };
    List<Object[]> rows = Arrays.asList(new Object[] { 1 }, new Object[] { 2 }, new Object[] { 3 });
    TelemetryCollector telemetry = new TelemetryCollector();
    ConnectionBase counted = new ConnectionBase(new Properties());
    EvalRow cursor = new TelemetryWrapper(counted, new DefaultOutcome(null, rows, columns), telemetry);
    int sum = 0;
    while (cursor.next()) {
      sum += (Integer) cursor.getValue(0);
    }
    cursor.close();
    assertEquals(6, sum);
    assertEquals(3, telemetry.getCount(counted, TelemetryCollector.ROWS));
    Properties off = new Properties();
    off.setProperty("DisableTelemetry", "true");
    ConnectionBase quiet = new ConnectionBase(off);
    cursor = new TelemetryWrapper(quiet, new DefaultOutcome(null, rows, columns), telemetry);
    while (cursor.next()) {
    }
    assertEquals(0, telemetry.getCount(quiet, TelemetryCollector.ROWS));
    assertThrows(IllegalArgumentException.class, () -> telemetry.record(counted, 99, 1));
  }

  @Test
  void columnSizeComesFromTheTypeOfTheMetadataRow() throws Exception {
    ColumnInfo[] columns = { column("DataType", Types.INTEGER), column("DisplaySize", Types.VARCHAR), column("NumericPrecision", Types.VARCHAR) };
    List<Object[]> rows = Arrays.asList(new Object[] { "4", "11", "10" }, new Object[] { Types.VARCHAR, "255", null },
        new Object[] { Types.VARCHAR, "wide", null });
    EvalRow row = new DefaultOutcome(null, rows, columns);
    ColumnSizeResolver size = new ColumnSizeResolver();
    row.next();
    assertEquals(10, size.evaluate(null, row));
    row.next();
    assertEquals(255, size.evaluate(null, row));
    row.next();
    assertNull(size.evaluate(null, row), "a display size that is not a number gives no size");
    EvalRow noSize = new DefaultOutcome(null, Arrays.<Object[]>asList(new Object[] { Types.DATE }), new ColumnInfo[] { columns[0] });
    noSize.next();
    assertEquals(2000, size.evaluate(null, noSize));
  }

  @Test
  void parameterMetadataAnswersFromTheTableColumns() throws Exception {
    TableInfo2 table = new TableInfo2(new ColumnInfo[] { column("Age", Types.INTEGER) });
    List<Parameter> parameters = Arrays.asList(new Parameter("Age", Types.VARCHAR, "4"), new Parameter("Other", Types.VARCHAR, "x"));
    ParameterMetadataBase meta = new ParameterMetadataBase(parameters, table) {
    };
    assertEquals(2, meta.getParameterCount());
    assertEquals(Types.INTEGER, meta.getParameterType(1));
    assertEquals("java.lang.Integer", meta.getParameterClassName(1));
    assertEquals("int", meta.getParameterTypeName(1));
    assertEquals(Types.VARCHAR, meta.getParameterType(2));
    assertEquals(2, meta.isNullable(2));
    SQLException range = assertThrows(SQLException.class, () -> meta.getParameterType(3));
    assertTrue(range.getMessage().contains("[3]"));
    assertThrows(SQLException.class, () -> meta.getScale(0));

    SqlRefValue ref = new SqlRefValue("long", 7L);
    assertEquals(7L, ref.getObject());
    assertThrows(SQLException.class, () -> ref.getObject(new java.util.HashMap<String, Class<?>>()));
    assertEquals("[Extension] no method", SqlErrors.wrap(new ProviderException("Extension", "no method")).getMessage());
  }

  @Test
  void oftpStartSessionCommandRoundTrip() {
    ConnectionSettings ssid = new ConnectionSettings();
    ssid.setRemoteSsid("O0013000000ODETTE");
    ssid.setRemotePassword("SECRET");
    ssid.setBufferSize(4096);
    ssid.setCredit(7);
    ssid.setVersionIndex(3);
    ssid.setSsFlag(true);
    ssid.setSendReceiveCapability(2);
    RecordWriter out = new RecordWriter(false);
    ssid.writeTo(out);
    byte[] command = out.toByteArray();
    assertEquals(61, command.length);
    assertEquals("X5O0013000000ODETTE        SECRET  04096RNYN007Y    ", StringUtil2.readString(command, 0, 52));
    assertEquals(13, command[60]);
    ConnectionSettings read = new ConnectionSettings();
    read.parse(command, 0);
    assertEquals("O0013000000ODETTE", read.getRemoteSsid());
    assertEquals(4096, read.getBufferSize());
    assertEquals(7, read.getCredit());
    assertEquals(2, read.getSendReceiveIndex());
    assertTrue(read.isVersionFive() && read.isBlockOrRetry());
    ssid.setRemoteSsid("12345678901234567890123456");
    assertEquals(202, assertThrows(CompressionException.class, () -> ssid.writeTo(new RecordWriter(false))).getCode());
    ssid.setRemoteSsid("ok");
    ssid.setCredit(1000);
    assertThrows(CompressionException.class, () -> ssid.writeTo(new RecordWriter(false)));
  }

  public static class Extension {
    public List<String> listSchemas() {
      return Arrays.asList("Orders", "Items");
    }

    public String getSchema(String name) {
      if (name.equals("bad")) {
        throw new IllegalStateException("bad schema");
      }
      return "<table name='" + name + "'/>";
    }
  }

  @Test
  void metadataQueriesSchemasAndCasts() throws Exception {
    ConnectionBase connection = new ConnectionBase(new Properties());
    MetadataQueryBuilder builder = new MetadataQueryBuilder(connection);
    assertEquals("SELECT Id, TableName, CatalogName, SchemaName FROM asys_tables WHERE TableType IN ('TABLE')",
        builder.translate("select *\n from  asys_tables"));
    connection.setTableTypeList(new TableTypeList(new String[] { "TABLE" }, new String[] { "VIEW", "SYSTEM VIEW" }));
    assertTrue(builder.translate("SELECT * FROM ASYS_VIEWS").endsWith("WHERE TableType IN ('VIEW', 'SYSTEM VIEW')"));
    assertEquals("SELECT 1", builder.translate("SELECT 1"));

    SchemaLister lister = new SchemaLister(new Extension());
    assertEquals(Arrays.asList("Orders", "Items"), lister.listSchemas());
    assertEquals("<table name='Orders'/>", lister.getSchema("Orders"));
    assertNull(lister.getSchema("bad"));
    assertEquals(new ArrayList<String>(), new SchemaLister(new Object()).listSchemas());

    ByteArrayToStringCast cast = new ByteArrayToStringCast();
    CastContext binaryToText = new CastContext(Types.VARBINARY, Types.VARCHAR);
    assertEquals("0x0AFF", cast.cast(new byte[] { 0x0A, (byte) 0xFF }, binaryToText));
    assertNull(cast.cast(null, binaryToText));
    assertThrows(ProviderException.class, () -> cast.cast("text", binaryToText));
  }
}
