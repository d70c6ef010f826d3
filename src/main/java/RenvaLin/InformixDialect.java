package RenvaLin;

/** A Informix database through its JDBC driver (com.informix.jdbc.IfxDriver and the others named by supports). */
class InformixDialect extends JdbcProvider {
  private static final String[] PREFIXES = { "com.informix.", "jdbc:informix-sqli:" };

  public InformixDialect(DriverSettings settings) {
    super(settings, new SqlDialect("Informix", "com.informix.jdbc.IfxDriver", "\"%s\""));
  }

  /** Whether the driver class or jdbc: URL is this database's. */
  public static boolean supports(String url) {
    return matches(url, PREFIXES);
  }
}
