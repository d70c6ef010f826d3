package RenvaLin;

import java.sql.PreparedStatement;
import java.sql.Statement;
import java.sql.Types;

/**
 * Transfers rows into a table of a database (the cache database, a replication target): a
 * subclass decides where the rows go first and how they reach the table (TempTableTransfer merges
 * a temporary table into it, TempTableInsertOperation copies or renames one). The rows are sent
 * with a prepared INSERT in batches (insertRows), or through the database's bulk copy when it has
 * one (bulkCopy). colMap gives for each column of the rows the index of the column of the table it
 * goes to, -1 for a column not written.
 */
abstract class RowTransfer {
  protected JdbcProvider connection;
  protected LogWriter logger;
  /** The major version of the database (0: unknown). */
  protected int databaseVersion;
  /** The bulk copy of the transfer, when the database has one; null: batches of INSERTs. */
  protected BulkWriter bulkCopy;
  /** Makes the tables of the transfer and adapts them to the rows. */
  protected TransferHelper tableBuilder;

  protected RowTransfer(JdbcProvider connection, LogWriter logger, int databaseVersion) {
    this.connection = connection;
    this.logger = logger;
    this.databaseVersion = databaseVersion;
    this.tableBuilder = new TransferHelper(connection);
  }

  /** Writes the rows into the table; the number of rows written. */
  public abstract TransferResult transferRows(EvalRow rows, QualifiedName table, ColumnInfo[] cols, Integer[] colMap,
      TransferOptions options) throws Exception;

  /** The INSERT of one row into the table, prepared. */
  protected PreparedStatement prepareInsertStatement(QualifiedName table, ColumnInfo[] cols, Integer[] colMap,
      TransferOptions options) throws Exception {
    String sql = buildParameterizedSql(table, cols, colMap, options);
    connection.log("Executing: " + sql, 3);
    return connection.getConnection().prepareStatement(sql);
  }

  /** The INSERT of one row: a parameter for each column written. */
  protected String buildParameterizedSql(QualifiedName table, ColumnInfo[] cols, Integer[] colMap, TransferOptions options)
      throws Exception {
    StringBuilder names = new StringBuilder();
    StringBuilder markers = new StringBuilder();
    for (int i = 0; i < colMap.length; i++) {
      if (colMap[i] != -1) {
        names.append(names.length() > 0 ? ", " : "").append(connection.quoteIdentifier(cols[colMap[i]].getName()));
        markers.append(markers.length() > 0 ? ", " : "").append('?');
      }
    }
    return "INSERT INTO " + connection.formatTableName(table) + " (" + names + ") VALUES (" + markers + ")";
  }

  /**
   * Sends the rows (from options.startIndex on) with the statement, in batches of batchSize (of
   * bulkBatchSize for a bulk copy); with autoCommit each batch is committed as it is sent.
   */
  protected TransferResult insertRows(PreparedStatement stmt, EvalRow rows, ColumnInfo[] cols, Integer[] colMap,
      TransferOptions options) throws Exception {
    int written = 0;
    for (Integer m : colMap) {
      written += m != -1 ? 1 : 0;
    }
    int[] types = new int[written];
    for (int j = 0, k = 0; j < colMap.length; j++) {
      if (colMap[j] != -1) {
        types[k++] = cols[colMap[j]].getType();
      }
    }
    int batch = bulkCopy != null && options.bulkBatchSize > 0 ? options.bulkBatchSize : Math.max(1, options.batchSize);
    TransferResult total = new TransferResult();
    int skip = Math.max(0, options.startIndex);
    int index = 0;
    int pending = 0;
    while (rows.next()) {
      if (index++ < skip) {
        continue;
      }
      Object[] values = new Object[written];
      for (int j = 0, k = 0; j < colMap.length; j++) {
        if (colMap[j] != -1) {
          values[k++] = rows.getValue(j);
        }
      }
      bufferRow(stmt, values, types);
      if (++pending >= batch) {
        total.add(flushBulkCopy(stmt));
        pending = 0;
        if (options.autoCommit && !connection.getAutoCommit()) {
          connection.commit();
        }
      }
    }
    if (pending > 0) {
      total.add(flushBulkCopy(stmt));
    }
    return total;
  }

  /** Sends the rows buffered; the number of rows written. */
  protected TransferResult flushBulkCopy(PreparedStatement stmt) throws Exception {
    TransferResult result = new TransferResult();
    for (int count : stmt.executeBatch()) {
      result.rowCount += count == Statement.SUCCESS_NO_INFO ? 1 : Math.max(count, 0);
    }
    return result;
  }

  /** Binds the values of one row (converted to the column types) and adds it to the batch. */
  protected void bufferRow(PreparedStatement stmt, Object[] row, int[] types) throws Exception {
    for (int k = 0; k < row.length; k++) {
      int type = types[k];
      Object v = connection.convertValue(row[k], type, -1);
      if (v == null) {
        stmt.setNull(k + 1, type == Types.OTHER ? Types.VARCHAR : connection.getDialect().mapSqlType(type));
      } else {
        stmt.setObject(k + 1, v);
      }
    }
    stmt.addBatch();
  }
}
