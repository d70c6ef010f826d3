package RenvaLin;

/** A CosmosDB database through its JDBC driver (cdata.jdbc.cosmosdb.CosmosDBDriver and the others named by supports). */
class CosmosDbDialect extends JdbcProvider {
  private static final String[] PREFIXES = { "cdata.jdbc.cosmosdb." };

  public CosmosDbDialect(DriverSettings settings) {
    super(settings, new SqlDialect("CosmosDB", "cdata.jdbc.cosmosdb.CosmosDBDriver", "\"%s\""));
  }

  /** Whether the driver class or jdbc: URL is this database's. */
  public static boolean supports(String url) {
    return matches(url, PREFIXES);
  }
}
