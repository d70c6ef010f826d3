package RenvaLin;

/** A Vertica database through its JDBC driver (com.vertica.jdbc.Driver and the others named by supports). */
class VerticaDialect extends JdbcProvider {
  private static final String[] PREFIXES = { "com.vertica.", "jdbc:vertica:" };

  public VerticaDialect(DriverSettings settings) {
    super(settings, new SqlDialect("Vertica", "com.vertica.jdbc.Driver", "\"%s\""));
  }

  /** Whether the driver class or jdbc: URL is this database's. */
  public static boolean supports(String url) {
    return matches(url, PREFIXES);
  }
}
