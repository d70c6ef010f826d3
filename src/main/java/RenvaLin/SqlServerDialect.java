package RenvaLin;

/** A SQLServer database through its JDBC driver (com.microsoft.sqlserver.jdbc.SQLServerDriver and the others named by supports). */
class SqlServerDialect extends JdbcProvider {
  private static final String[] PREFIXES = { "com.microsoft.sqlserver.", "jdbc:sqlserver:", "cdata.jdbc.sql.", "cdata.jdbc.sqlserver." };

  public SqlServerDialect(DriverSettings settings) {
    super(settings, new SqlDialect("SQLServer", "com.microsoft.sqlserver.jdbc.SQLServerDriver", "[%s]"));
  }

  /** Whether the driver class or jdbc: URL is this database's. */
  public static boolean supports(String url) {
    return matches(url, PREFIXES);
  }
  /**
   * A bulk writer of this database (SQLServerBulkCopy of Microsoft's driver, loaded by
   * reflection): a ClassNotFoundException when that driver is not on the class path.
   */
  public BulkCopyWriter createBulkCopy(BulkCopySettings settings) throws Exception {
    BulkCopyWriter writer = new BulkCopyWriter();
    writer.init(this, settings);
    return writer;
  }

  /** The bulk copy of a transfer (unless options.useBulkCopy is off), its batch the options' bulk batch. */
  @Override
  public BulkWriter createBulkCopy(TransferOptions options) throws Exception {
    if (!options.useBulkCopy) {
      return null;
    }
    return createBulkCopy(new BulkCopySettings(0, options.bulkBatchSize > 0 ? options.bulkBatchSize : options.batchSize * 500));
  }
}
