package RenvaLin;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The replication helpers: the change-capture queries of PostgreSQL logical decoding
 * (run on the PostgreSQL that .ci/run starts with wal_level=logical; skipped without it), and the
 * SQL the SQL Server and Oracle captures write.
 */
public class ReplicationTest {
  private static JdbcProvider postgres() throws Exception {
    String url = CacheTest.PG_URL;
    try (Connection c = DriverManager.getConnection(url)) {
      // reachable
    } catch (Exception e) {
      assumeTrue(false, "no PostgreSQL at " + url);
    }
    Hashtable<String, String> settings = new Hashtable<String, String>();
    settings.put("connectionstring", url);
    JdbcProvider db = new ConnectionPool(null).createConnection("org.postgresql.Driver", settings);
    db.open();
    return db;
  }

  @Test
  void postgresLogicalDecoding() throws Exception {
    JdbcProvider db = postgres();
    try (Statement st = db.getConnection().createStatement()) {
      st.execute("DROP TABLE IF EXISTS cdc_items");
      st.execute("CREATE TABLE cdc_items (id INT PRIMARY KEY, name TEXT)");
      st.execute("SELECT pg_drop_replication_slot(slot_name) FROM pg_replication_slots WHERE slot_name = 'c18_slot'");
      PollManager polls = new PollManager(db, "c18_slot", "test_decoding");
      polls.createSlot();
      try {
        st.execute("INSERT INTO cdc_items VALUES (1, 'pen')");
        String middle = polls.currentPosition();
        st.execute("UPDATE cdc_items SET name = 'it''s' WHERE id = 1");
        PgsqlDecodingQuery query = new PgsqlDecodingQuery(polls, "items", null);
        QualifiedName table = new QualifiedName(null, "public", "cdc_items");
        List<String> all = changes(query.poll(table));
        assertEquals(2, all.size(), all.toString());
        assertTrue(all.get(0).startsWith("table \"public\".\"cdc_items\": INSERT: "), all.get(0));
        assertTrue(all.get(1).contains("UPDATE: ") && all.get(1).contains("'it''s'"), all.get(1));
        polls.setPosition("items", middle);
        List<String> since = changes(query.poll(table));
        assertEquals(1, since.size(), since.toString());
        assertTrue(since.get(0).contains("UPDATE"));
        assertTrue(changes(query.poll(new QualifiedName(null, "public", "other"))).isEmpty());
      } finally {
        polls.dropSlot();
        st.execute("DROP TABLE cdc_items");
        db.close();
      }
    }
  }

  private static List<String> changes(EvalRow rows) throws Exception {
    List<String> out = new ArrayList<String>();
    try {
      while (rows.next()) {
        out.add(String.valueOf(rows.getValue(1)));
      }
    } finally {
      rows.close();
    }
    return out;
  }

  @Test
  void decodingQueriesOfThePlugins() throws Exception {
    PollManager polls = new PollManager(null, "s'1", "wal2json");
    PgsqlDecodingQuery q = new PgsqlDecodingQuery(polls, "t", null);
    QualifiedName table = new QualifiedName(null, "sales", "orders");
    assertEquals("select xid, data from pg_logical_slot_peek_changes('s''1', NULL, NULL, 'add-tables', 'sales.orders')",
        q.getPollQuery(table));
    polls.setPosition("t", "0/16B3748");
    assertTrue(q.getPollQuery(table).endsWith(" where lsn > '0/16B3748'"));
    ProviderException e = assertThrows(ProviderException.class,
        () -> new PgsqlDecodingQuery(new PollManager(null, "s", "pgoutput"), "t", null).getPollQuery(table));
    assertTrue(e.getMessage().contains("Unsupported decoding plugin: pgoutput"));
  }
  /** The SQL Server CHANGETABLE and Oracle VERSIONS queries of a table, its columns read from the database (SQLite here). */
  @Test
  void changeQueriesOfSqlServerAndOracle(@org.junit.jupiter.api.io.TempDir java.io.File dir) throws Exception {
    Hashtable<String, String> settings = new Hashtable<String, String>();
    settings.put("connectionstring", "jdbc:sqlite:" + new java.io.File(dir, "ct.db").getPath());
    JdbcProvider db = new ConnectionPool(null).createConnection("org.sqlite.JDBC", settings);
    db.executeUpdate("CREATE TABLE Orders (id INT PRIMARY KEY, item TEXT)");
    Row row = db.prepare(new Selector(ArgumentList.parse("SELECT * FROM Orders WHERE version > @v"), Selector.QUERY));
    FieldSpec v = new FieldSpec();
    v.add(new Parameter("@v", java.sql.Types.BIGINT, "42"));
    String ct = new ChangeTrackingSelect(new SelectContext(db), true, false).buildQuery(row, v);
    assertEquals("SELECT [B].[SYS_CHANGE_VERSION] AS version, [B].[id], [A].[item], CAST ((CASE [B].[SYS_CHANGE_OPERATION] WHEN 'D' THEN 0 ELSE 1 END) AS BIT) AS _cdatasync_active, "
        + "[B].[SYS_CHANGE_OPERATION] AS _cdatasync_operation, TODATETIMEOFFSET([B].[commit_time], 0) AS _cdatasync_start "
        + "FROM (SELECT * FROM CHANGETABLE(CHANGES \"Orders\", 42) AS [C] JOIN sys.dm_tran_commit_table AS [D] ON [C].[SYS_CHANGE_VERSION] = [D].[commit_ts]) AS [B] "
        + "LEFT OUTER JOIN \"Orders\" AS [A] ON [A].[id] = [B].[id]", ct);
    String versions = new VersionsQueryBuilder(new SelectContext(db), false, false)
        .buildQuery(db.prepare(new Selector(ArgumentList.parse("SELECT * FROM Orders WHERE version = 7"), 1)), null);
    assertTrue(versions.startsWith("SELECT versions_startscn AS \"version\", \"id\", \"item\", CASE versions_operation when 'D' THEN 0 ELSE 1 END AS \"_cdatasync_active\", FROM_TZ("), versions);
    assertTrue(versions.contains(" FROM \"Orders\" VERSIONS BETWEEN SCN 7 AND MAXVALUE where ") && versions.endsWith(" AND versions_startscn > 7"), versions);
    Row bad = db.prepare(new Selector(ArgumentList.parse("SELECT * FROM Orders WHERE version = 'x'"), 1));
    assertThrows(IllegalArgumentException.class, () -> new VersionsQueryBuilder(new SelectContext(db), false, false).buildQuery(bad, null));
    db.close();
  }

  /** Deleted rows are left out and the operation column shown only when asked for. */
  @Test
  void changeRowsFilterDeletes() throws Exception {
    ColumnInfo[] cols = new ColumnInfo[3];
    String[] names = { "id", "_cdatasync_active", "_cdatasync_operation" };
    for (int i = 0; i < 3; i++) {
      cols[i] = new ColumnInfo(i, null, null, "t", names[i], java.sql.Types.VARCHAR, 0, 10, 10, 0, false, false, false, true, false, false, false, null, null, null);
    }
    java.util.List<Object[]> data = new ArrayList<Object[]>();
    data.add(new Object[] { "1", 1, "I" });
    data.add(new Object[] { "2", 0, "D" });
    ChangeTrackingRow rows = new ChangeTrackingRow(new CacheStore.Rows(cols, data), false, false);
    assertEquals(2, rows.getColumns().length);
    assertTrue(rows.next());
    assertEquals("1", rows.getValue(0));
    assertFalse(rows.next());
    rows = new ChangeTrackingRow(new CacheStore.Rows(cols, data), true, true);
    assertTrue(rows.next() && rows.next());
    assertEquals("D", rows.getValue(2));
  }
  /** The LogMiner capture's steps (table and keys looked up, * expanded, the SCN bound twice), on SQLite with a plain capture query. */
  @Test
  void logMinerCaptureFlow(@org.junit.jupiter.api.io.TempDir java.io.File dir) throws Exception {
    Hashtable<String, String> settings = new Hashtable<String, String>();
    settings.put("connectionstring", "jdbc:sqlite:" + new java.io.File(dir, "lm.db").getPath());
    JdbcProvider db = new ConnectionPool(null).createConnection("org.sqlite.JDBC", settings);
    db.executeUpdate("CREATE TABLE Orders (id INT PRIMARY KEY, item TEXT)");
    db.executeUpdate("CREATE TABLE NoKey (id INT)");
    db.executeUpdate("INSERT INTO Orders VALUES (1, 'a'), (5, 'b'), (9, 'c')");
    List<String> seen = new ArrayList<String>();
    LogMinerCaptureBase capture = new LogMinerCaptureBase(db) {
      @Override
      public String buildCaptureSql(String owner, String table, ArrayList<String> columnNames, PrimaryKeyInfo[] primaryKeys,
          ColumnInfo[] columns) {
        seen.add(columnNames + " key " + primaryKeys[0].getColumnName());
        return "SELECT [id], [item] FROM [" + table + "] WHERE [id] > @scn AND [id] <> @scn";
      }
    };
    EvalRow rows = capture.openChangeStream(db.prepare(new Selector(ArgumentList.parse("SELECT * FROM Orders WHERE SCN = 4"), 1)), new FieldSpec());
    List<String> ids = new ArrayList<String>();
    while (rows.next()) {
      ids.add(String.valueOf(rows.getValue(0)));
    }
    rows.close();
    assertEquals("[[id, item] key id]", seen.toString());
    assertEquals("[5, 9]", ids.toString());
    assertEquals(2, ((CaptureResult) rows).getTableColumns().length);
    ConfigException e = assertThrows(ConfigException.class,
        () -> capture.openChangeStream(db.prepare(new Selector(ArgumentList.parse("SELECT * FROM NoKey"), 1)), new FieldSpec()));
    assertTrue(e.getMessage().contains("without primary keys"), e.getMessage());
    db.close();
  }
}
