package RenvaLin;

/** A MongoDB database through its JDBC driver (cdata.jdbc.mongodb.MongoDBDriver and the others named by supports). */
class MongoDbDialect extends JdbcProvider {
  private static final String[] PREFIXES = { "cdata.jdbc.mongodb." };

  public MongoDbDialect(DriverSettings settings) {
    super(settings, new SqlDialect("MongoDB", "cdata.jdbc.mongodb.MongoDBDriver", "\"%s\""));
  }

  /** Whether the driver class or jdbc: URL is this database's. */
  public static boolean supports(String url) {
    return matches(url, PREFIXES);
  }
}
