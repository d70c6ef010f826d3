package RenvaLin;

/** A MySQL database through its JDBC driver (cdata.jdbc.singlestore.SingleStoreDriver and the others named by supports). */
class SingleStoreDialect2 extends JdbcProvider {
  private static final String[] PREFIXES = { "cdata.jdbc.singlestore.", "com.singlestore.", "jdbc:singlestore:" };

  public SingleStoreDialect2(DriverSettings settings) {
    super(settings, new SingleStoreDialect());
  }

  /** Whether the driver class or jdbc: URL is this database's. */
  public static boolean supports(String url) {
    return matches(url, PREFIXES);
  }
}
