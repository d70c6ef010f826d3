package RenvaLin;

/** A SQLAnywhere database through its JDBC driver (sap.jdbc4.sqlanywhere.IDriver and the others named by supports). */
class SqlAnywhereDialect extends JdbcProvider {
  private static final String[] PREFIXES = { "sap.jdbc4.sqlanywhere.", "jdbc:sqlanywhere:" };

  public SqlAnywhereDialect(DriverSettings settings) {
    super(settings, new SqlDialect("SQLAnywhere", "sap.jdbc4.sqlanywhere.IDriver", "\"%s\""));
  }

  /** Whether the driver class or jdbc: URL is this database's. */
  public static boolean supports(String url) {
    return matches(url, PREFIXES);
  }
}
