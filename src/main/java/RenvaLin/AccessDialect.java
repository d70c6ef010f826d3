package RenvaLin;

/** A Access database through its JDBC driver (net.ucanaccess.jdbc.UcanaccessDriver and the others named by supports). */
class AccessDialect extends JdbcProvider {
  private static final String[] PREFIXES = { "cdata.jdbc.access.", "net.ucanaccess.", "jdbc:ucanaccess:" };

  public AccessDialect(DriverSettings settings) {
    super(settings, new SqlDialect("Access", "net.ucanaccess.jdbc.UcanaccessDriver", "[%s]"));
  }

  /** Whether the driver class or jdbc: URL is this database's. */
  public static boolean supports(String url) {
    return matches(url, PREFIXES);
  }
}
