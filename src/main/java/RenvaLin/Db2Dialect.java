package RenvaLin;

/** A DB2 database through its JDBC driver (com.ibm.db2.jcc.DB2Driver and the others named by supports). */
class Db2Dialect extends JdbcProvider {
  private static final String[] PREFIXES = { "com.ibm.db2.", "cdata.jdbc.db2.", "jdbc:db2:" };

  public Db2Dialect(DriverSettings settings) {
    super(settings, new SqlDialect("DB2", "com.ibm.db2.jcc.DB2Driver", "\"%s\""));
  }

  /** Whether the driver class or jdbc: URL is this database's. */
  public static boolean supports(String url) {
    return matches(url, PREFIXES);
  }
}
