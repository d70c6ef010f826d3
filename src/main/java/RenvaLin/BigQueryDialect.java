package RenvaLin;

/** A BigQuery database through its JDBC driver (cdata.jdbc.googlebigquery.GoogleBigQueryDriver and the others named by supports). */
class BigQueryDialect extends JdbcProvider {
  private static final String[] PREFIXES = { "cdata.jdbc.googlebigquery.", "jdbc:bigquery:" };

  public BigQueryDialect(DriverSettings settings) {
    super(settings, new SqlDialect("BigQuery", "cdata.jdbc.googlebigquery.GoogleBigQueryDriver", "`%s`"));
  }

  /** Whether the driver class or jdbc: URL is this database's. */
  public static boolean supports(String url) {
    return matches(url, PREFIXES);
  }
}
