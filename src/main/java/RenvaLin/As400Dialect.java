package RenvaLin;

/** A AS400 database through its JDBC driver (com.ibm.as400.access.AS400JDBCDriver and the others named by supports). */
class As400Dialect extends JdbcProvider {
  private static final String[] PREFIXES = { "com.ibm.as400.", "jdbc:as400:" };

  public As400Dialect(DriverSettings settings) {
    super(settings, new SqlDialect("AS400", "com.ibm.as400.access.AS400JDBCDriver", "\"%s\""));
  }

  /** Whether the driver class or jdbc: URL is this database's. */
  public static boolean supports(String url) {
    return matches(url, PREFIXES);
  }
}
