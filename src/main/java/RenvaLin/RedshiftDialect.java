package RenvaLin;

/** A PostgreSQL database through its JDBC driver (cdata.jdbc.redshift.RedshiftDriver and the others named by supports). */
class RedshiftDialect extends JdbcProvider {
  private static final String[] PREFIXES = { "cdata.jdbc.redshift.", "com.amazon.redshift.", "jdbc:redshift:" };

  public RedshiftDialect(DriverSettings settings) {
    super(settings, new SqlDialect("PostgreSQL", "cdata.jdbc.redshift.RedshiftDriver", "\"%s\""));
  }

  /** Whether the driver class or jdbc: URL is this database's. */
  public static boolean supports(String url) {
    return matches(url, PREFIXES);
  }
}
