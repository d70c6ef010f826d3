package RenvaLin;

/** A PostgreSQL database through its JDBC driver (org.postgresql.Driver and the others named by supports). */
class PostgreSqlDialect extends JdbcProvider {
  private static final String[] PREFIXES = { "cdata.jdbc.postgresql.", "org.postgresql.", "jdbc:postgresql:" };

  public PostgreSqlDialect(DriverSettings settings) {
    super(settings, new SqlDialect("PostgreSQL", "org.postgresql.Driver", "\"%s\""));
  }

  /** Whether the driver class or jdbc: URL is this database's. */
  public static boolean supports(String url) {
    return matches(url, PREFIXES);
  }
}
