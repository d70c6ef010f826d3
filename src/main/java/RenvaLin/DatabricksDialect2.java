package RenvaLin;

/** A Databricks database through its JDBC driver (cdata.jdbc.databricks.DatabricksDriver and the others named by supports). */
class DatabricksDialect2 extends JdbcProvider {
  private static final String[] PREFIXES = { "cdata.jdbc.databricks.", "com.databricks.", "jdbc:databricks:" };

  public DatabricksDialect2(DriverSettings settings) {
    super(settings, new DatabricksDialect());
  }

  /** Whether the driver class or jdbc: URL is this database's. */
  public static boolean supports(String url) {
    return matches(url, PREFIXES);
  }
}
