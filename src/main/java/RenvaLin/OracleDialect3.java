package RenvaLin;

/** A Oracle database through its JDBC driver (oracle.jdbc.OracleDriver and the others named by supports). */
class OracleDialect3 extends JdbcProvider {
  private static final String[] PREFIXES = { "oracle.jdbc.", "jdbc:oracle:", "cdata.jdbc.oracleoci." };

  /** Oracle names are stored in upper case (ConnectionPool sets storesuppercaseidentifiers). */
  public OracleDialect3(DriverSettings settings, String url) {
    super(settings, new OracleDialect());
  }

  /** Whether the driver class or jdbc: URL is this database's. */
  public static boolean supports(String url) {
    return matches(url, PREFIXES);
  }
}
