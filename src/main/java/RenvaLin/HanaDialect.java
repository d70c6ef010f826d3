package RenvaLin;

/** A HANA database through its JDBC driver (com.sap.db.jdbc.Driver and the others named by supports). */
class HanaDialect extends JdbcProvider {
  private static final String[] PREFIXES = { "com.sap.db.", "jdbc:sap:" };

  public HanaDialect(DriverSettings settings) {
    super(settings, new SqlDialect("HANA", "com.sap.db.jdbc.Driver", "\"%s\""));
  }

  /** Whether the driver class or jdbc: URL is this database's. */
  public static boolean supports(String url) {
    return matches(url, PREFIXES);
  }
}
