package RenvaLin;

import java.sql.Types;

/**
 * The status of the runs of CACHE statements: when the connection names a status database
 * (CacheStatusConnection, with its driver CacheStatusProvider; the cache driver by default), each
 * run of a CACHE statement is recorded in its table cdata_cache_status, one row for each cached
 * table: TableName, LastModTime (the latest value of the table's timestamp column, CacheOptions
 * TimestampColumn), LastRunTime, Status (S done, F failed) and Info (Records affected: n, or the
 * error). ReplicationStatusTable reads the rows.
 */
final class ReplicationHelper {
  /** The table of the status rows. */
  public static final String STATUS_TABLE = "cdata_cache_status";

  private ReplicationHelper() {
  }

  /** The handler of the status table of the connection (made when missing), or null when the connection names no status database. */
  public static ReplicationStatusTable statusTable(ConnectionBase connection) throws Exception {
    JdbcProvider db = connection.getCacheManager().openStatusDatabase();
    if (db == null) {
      return null;
    }
    QualifiedName table = db.resolveTableName(new QualifiedName(STATUS_TABLE), true);
    if (!db.tableExists(table)) {
      db.createTable(table, ReplicationStatusTable.statusColumns());
    }
    ReplicationStatusTable handler = (ReplicationStatusTable) new ReplicationStatusTable().forSettings(connection, db, table, null);
    ActiveRegistry.register(handler);
    return handler;
  }

  /**
   * Records a run of a CACHE statement that read the query into the cache table: the rows it wrote,
   * or the error it failed with. A status that cannot be written is logged, not thrown.
   */
  public static void recordRun(ConnectionBase connection, JdbcProvider cache, QualifiedName table, int count, Exception error) {
    try {
      ReplicationStatusTable status = statusTable(connection);
      if (status == null) {
        return;
      }
      Object lastMod = null;
      for (String column : CacheManager.getCacheOptions(connection.get("CacheOptions"), "TimestampColumn")) {
        ColumnInfo[] cols = cache.getColumns(null, null, table.getTable(), null);
        for (ColumnInfo c : cols == null ? new ColumnInfo[0] : cols) {
          if (lastMod == null && c.getName().equalsIgnoreCase(column)) {
            lastMod = cache.getMaxValue(c.getName(), table);
          }
        }
      }
      String name = literal(table.getTable());
      String statusTable = NameResolver2.tableText(status.getTable());
      status.execute("DELETE FROM " + statusTable + " WHERE [TableName] = " + name, null);
      String info = error == null ? "Records affected: " + count : StringUtil.getMessage(error);
      status.execute("INSERT INTO " + statusTable + " ([TableName], [LastModTime], [LastRunTime], [Status], [Info]) VALUES (" + name + ", "
          + timestamp(lastMod) + ", " + timestamp(CalendarDate.now()) + ", " + literal(error == null ? "S" : "F") + ", "
          + literal(info.length() > 4000 ? info.substring(0, 4000) : info) + ")", null);
    } catch (Exception e) {
      connection.log(2, "CacheStatus", "The status of the table " + table.getTable() + " could not be written: " + StringUtil.getMessage(e));
    }
  }

  /** Drops the table (a missing one is no error when ifExists). */
  public static void dropTable(ResultSource source, QualifiedName table, boolean ifExists) throws Exception {
    Row cursor = source.prepare(new Selector(ArgumentList.parse("DROP TABLE " + (ifExists ? "IF EXISTS " : "")
        + NameResolver2.tableText(table)), 1));
    try {
      source.execute(cursor, new FieldSpec(), 0).close();
    } finally {
      cursor.close();
    }
  }

  private static String literal(String text) {
    return text == null ? "NULL" : "'" + text.replace("'", "''") + "'";
  }

  /** A timestamp as the text of a SQL literal (yyyy-MM-dd HH:mm:ss), or NULL. */
  private static String timestamp(Object value) throws Exception {
    if (value instanceof Number) {
      value = new java.sql.Timestamp(((Number) value).longValue());
    }
    Object t = value == null ? null : new Converter().convert(value, Types.TIMESTAMP, -1, null);
    if (t instanceof CalendarDate) {
      t = new java.sql.Timestamp(((CalendarDate) t).toMillis());
    }
    return t == null ? "NULL" : literal(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((java.util.Date) t));
  }
}
