package RenvaLin;

/** A MySQL database through its JDBC driver (com.mysql.cj.jdbc.Driver and the others named by supports). */
class MySqlDialect extends JdbcProvider {
  private static final String[] PREFIXES = { "cdata.jdbc.mysql.", "com.mysql.", "jdbc:mysql:" };

  public MySqlDialect(DriverSettings settings) {
    super(settings, new SqlDialect("MySQL", "com.mysql.cj.jdbc.Driver", "`%s`"));
  }

  /** Whether the driver class or jdbc: URL is this database's. */
  public static boolean supports(String url) {
    return matches(url, PREFIXES);
  }
}
