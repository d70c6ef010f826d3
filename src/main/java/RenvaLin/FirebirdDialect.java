package RenvaLin;

/** A Firebird database through its JDBC driver (org.firebirdsql.jdbc.FBDriver and the others named by supports). */
class FirebirdDialect extends JdbcProvider {
  private static final String[] PREFIXES = { "org.firebirdsql.", "jdbc:firebirdsql:" };

  public FirebirdDialect(DriverSettings settings) {
    super(settings, new SqlDialect("Firebird", "org.firebirdsql.jdbc.FBDriver", "\"%s\""));
  }

  /** Whether the driver class or jdbc: URL is this database's. */
  public static boolean supports(String url) {
    return matches(url, PREFIXES);
  }
}
