package RenvaLin;

/** A Snowflake database through its JDBC driver (cdata.jdbc.snowflake.SnowflakeDriver and the others named by supports). */
class SnowflakeDialect extends JdbcProvider {
  private static final String[] PREFIXES = { "cdata.jdbc.snowflake.", "net.snowflake.", "jdbc:snowflake:" };

  public SnowflakeDialect(DriverSettings settings) {
    super(settings, new SqlDialect("Snowflake", "cdata.jdbc.snowflake.SnowflakeDriver", "\"%s\""));
  }

  /** Whether the driver class or jdbc: URL is this database's. */
  public static boolean supports(String url) {
    return matches(url, PREFIXES);
  }
}
