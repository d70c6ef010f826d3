package RenvaLin;

/** A PostgreSQL database through its JDBC driver (cdata.jdbc.alloydb.AlloyDBDriver and the others named by supports). */
class AlloyDbDialect extends JdbcProvider {
  private static final String[] PREFIXES = { "cdata.jdbc.alloydb." };

  public AlloyDbDialect(DriverSettings settings) {
    super(settings, new SqlDialect("PostgreSQL", "cdata.jdbc.alloydb.AlloyDBDriver", "\"%s\""));
  }

  /** Whether the driver class or jdbc: URL is this database's. */
  public static boolean supports(String url) {
    return matches(url, PREFIXES);
  }
}
