package RenvaLin;

/** A Derby database through its JDBC driver (org.apache.derby.jdbc.EmbeddedDriver and the others named by supports). */
class DerbyDialect extends JdbcProvider {
  private static final String[] PREFIXES = { "org.apache.derby.", "jdbc:derby:" };

  public DerbyDialect(DriverSettings settings) {
    super(settings, new SqlDialect("Derby", "org.apache.derby.jdbc.EmbeddedDriver", "\"%s\""));
  }

  /** Whether the driver class or jdbc: URL is this database's. */
  public static boolean supports(String url) {
    return matches(url, PREFIXES);
  }
}
