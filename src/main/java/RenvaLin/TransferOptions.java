package RenvaLin;

/**
 * How rows are transferred into a table of a database (RowTransfer): the temporary table's name
 * suffix, the rows sent in one batch, the transactions, and what is done with a target table that
 * exists (the options of the CACHE statement: DROP EXISTING or ALTER SCHEMA, TRUNCATE).
 */
class TransferOptions implements Cloneable {
  /** Transactions: none (each statement commits), around the data statements, around all. */
  public static final int NO_TRANSACTION = 0;
  public static final int DATA_TRANSACTION = 1;
  public static final int FULL_TRANSACTION = 2;

  /** Option groups (hasOption): what is done with the schema of the target, with its rows. */
  public static final int SCHEMA_OPTION = 1;
  public static final int DATA_OPTION = 2;
  /** Schema modes: the target dropped and made again from the rows; columns it lacks added. */
  public static final int DROP_EXISTING = 1;
  public static final int ALTER_SCHEMA = 2;
  /** Data mode: the rows of the target deleted first. */
  public static final int TRUNCATE = 1;

  /** The suffix of the temporary table's name (empty: cdata_d_temp). */
  public String tempTableSuffix;
  /** Whether the temporary table is made from the columns of the rows rather than those of the target. */
  public boolean createFromSource;
  public int transactionMode = DATA_TRANSACTION;
  /** The rows sent in one batch, and in one bulk copy (-1: 500 batches). */
  public int batchSize = 1000;
  public int bulkBatchSize = -1;
  /** Whether a bulk copy is used where the database has one (SQL Server). */
  public boolean useBulkCopy = true;
  /** Whether new rows are inserted and then the others updated, rather than merged in one statement. */
  public boolean useInsertThenUpdate;
  /** Whether tables are made with the table options of the database's settings. */
  public boolean useTableOptions;
  /** The rows of the source skipped (-1: not set). */
  public int startIndex = -1;
  /** Whether each batch is committed as it is written (AUTOCOMMIT). */
  public boolean autoCommit;
  public int schemaMode;
  public int dataMode;

  /** Whether an option of the group (SCHEMA_OPTION, DATA_OPTION) was given. */
  public boolean hasOption(int group) {
    return group == SCHEMA_OPTION ? schemaMode != 0 : group == DATA_OPTION && dataMode != 0;
  }

  public boolean isDropMode(int mode) {
    return schemaMode == mode;
  }

  public boolean isTruncateMode(int mode) {
    return dataMode == mode;
  }

  public TransferOptions copy() {
    try {
      return (TransferOptions) super.clone();
    } catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }
}
