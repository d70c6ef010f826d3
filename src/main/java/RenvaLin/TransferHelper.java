package RenvaLin;

import java.util.ArrayList;
import java.util.List;

/**
 * The table statements of a transfer of rows (RowTransfer) on the target database: its
 * transactions (beginTransaction ... commitTransaction or rollbackTransaction, then
 * restoreAutoCommit), and the tables it makes, fills, renames and drops.
 */
class TransferHelper {
  private final JdbcProvider connection;

  /** The helper that makes the tables of a transfer on the database. */
  public TransferHelper(JdbcProvider connection) {
    this.connection = connection;
  }

  /**
   * Begins the transaction of a step: a schema step (ddl: tables made, dropped, renamed) runs in
   * one only with FULL_TRANSACTION, a data step with DATA_TRANSACTION too (many databases commit
   * DDL as they run it).
   */
  public static void beginTransaction(JdbcProvider connection, boolean ddl, int mode, LogWriter logger) throws Exception {
    if (mode == TransferOptions.FULL_TRANSACTION || (mode == TransferOptions.DATA_TRANSACTION && !ddl)) {
      connection.setAutoCommit(false);
      if (logger != null) {
        logger.log(5, "[Transaction]", "Begin transaction.");
      }
    }
  }

  /** Commits the step's transaction, if it began one. */
  public static void commitTransaction(JdbcProvider connection, boolean ddl, int mode, LogWriter logger) throws Exception {
    if (!connection.getAutoCommit()) {
      connection.commit();
      if (logger != null) {
        logger.log(5, "[Transaction]", "Commit transaction.");
      }
    }
  }

  /** Rolls the step's transaction back, if it began one; an error doing so is logged. */
  public static void rollbackTransaction(JdbcProvider connection, boolean ddl, int mode, LogWriter logger) {
    try {
      if (!connection.getAutoCommit()) {
        connection.rollback();
        if (logger != null) {
          logger.log(5, "[Transaction]", "Rollback transaction.");
        }
      }
    } catch (Exception e) {
      if (logger != null) {
        logger.log(2, "[Transaction]", "Unable to roll back: {0}", StringUtil.getMessage(e));
      }
    }
  }

  /** Puts the connection back in the auto-commit state it had before the step. */
  public static void restoreAutoCommit(JdbcProvider connection, boolean autoCommit) throws Exception {
    if (connection.getAutoCommit() != autoCommit) {
      connection.setAutoCommit(autoCommit);
    }
  }

  /** The columns of the table the rows go to, in the order of the rows' columns (those not written left out). */
  public static ColumnInfo[] mapColumns(ColumnInfo[] columns, Integer[] colMap) {
    List<ColumnInfo> result = new ArrayList<ColumnInfo>();
    for (Integer m : colMap) {
      if (m != -1) {
        result.add(columns[m]);
      }
    }
    return result.toArray(new ColumnInfo[0]);
  }

  /** The columns of rows as the database makes a table of them: names as it stores them, no key. */
  public static ColumnInfo[] toColumns(ColumnInfo[] source, JdbcProvider connection) {
    ColumnInfo[] result = new ColumnInfo[source.length];
    for (int i = 0; i < source.length; i++) {
      ColumnInfo c = source[i];
      result[i] = new ColumnInfo(i + 1, null, null, null, connection.normalizeName(c.getName()), c.getType(), 0, c.getLength(),
          c.getPrecision(), c.getScale(), false, false, false, true, false, false, false, null, null, null);
    }
    return result;
  }

  public static boolean tableExists(ResultSource source, QualifiedName table) throws Exception {
    ColumnInfo[] cols = source.getColumns(table.getCatalog(), table.getSchema(), table.getTable(), null);
    return cols != null && cols.length > 0;
  }

  public static void dropTable(JdbcProvider connection, QualifiedName table) throws Exception {
    connection.dropTable(table);
  }

  /** Makes the table with the columns (their key columns its primary key) and the table options given. */
  public static void createTable(JdbcProvider connection, QualifiedName table, ColumnInfo[] columns, String tableOptions,
      Object indexes, TransferOptions options) throws Exception {
    connection.createTable(table, columns, tableOptions);
  }

  /** Deletes all the rows of the table. */
  public static void truncateTable(JdbcProvider connection, QualifiedName table) throws Exception {
    connection.executeUpdate("DELETE FROM " + connection.formatTableName(table));
  }

  /** Adds the rows of the source table to the target, by the columns they have in common. */
  public static int copyRows(JdbcProvider connection, QualifiedName source, QualifiedName target) throws Exception {
    String names = connection.commonColumns(source, target);
    return connection.executeUpdate("INSERT INTO " + connection.formatTableName(target) + " (" + names + ") SELECT " + names
        + " FROM " + connection.formatTableName(source));
  }

  /** Gives the source table the name of the target (which does not exist). */
  public static void renameTable(JdbcProvider connection, QualifiedName source, QualifiedName target) throws Exception {
    if (connection.getDialect().getName().toLowerCase().contains("sqlserver")) {
      connection.executeUpdate("EXEC sp_rename '" + connection.formatTableName(source).replace("'", "''") + "', '"
          + target.getTable().replace("'", "''") + "'");
    } else {
      connection.executeUpdate("ALTER TABLE " + connection.formatTableName(source) + " RENAME TO "
          + connection.quoteIdentifier(connection.normalizeName(target.getTable())));
    }
  }

  /** Makes the table of a transfer with the columns, with the table options when the options ask for them. */
  public void createTable(QualifiedName table, ColumnInfo[] columns, TransferOptions options) throws Exception {
    createTable(connection, table, columns, options.useTableOptions ? connection.getTableOptions(false) : "", null, options);
  }

  /**
   * Adapts the target that exists to the columns of the rows: with ALTER SCHEMA the columns it
   * lacks are added.
   */
  public void ensureSchema(QualifiedName target, ColumnInfo[] columns, ColumnInfo[] existing, TransferOptions options)
      throws Exception {
    if (!options.isDropMode(TransferOptions.ALTER_SCHEMA)) {
      return;
    }
    for (ColumnInfo c : columns) {
      boolean found = false;
      for (ColumnInfo e : existing) {
        found |= e.getName().equalsIgnoreCase(c.getName());
      }
      if (!found) {
        connection.addColumn(target, c);
      }
    }
  }
}
