package RenvaLin;

/** A Teradata database through its JDBC driver (com.teradata.jdbc.TeraDriver and the others named by supports). */
class TeradataDialect extends JdbcProvider {
  private static final String[] PREFIXES = { "com.teradata.", "jdbc:teradata:" };

  public TeradataDialect(DriverSettings settings) {
    super(settings, new SqlDialect("Teradata", "com.teradata.jdbc.TeraDriver", "\"%s\""));
  }

  /** Whether the driver class or jdbc: URL is this database's. */
  public static boolean supports(String url) {
    return matches(url, PREFIXES);
  }
}
