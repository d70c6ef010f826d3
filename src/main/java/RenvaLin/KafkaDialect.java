package RenvaLin;

/** A ApacheKafka database through its JDBC driver (cdata.jdbc.apachekafka.ApacheKafkaDriver and the others named by supports). */
class KafkaDialect extends JdbcProvider {
  private static final String[] PREFIXES = { "cdata.jdbc.apachekafka." };

  public KafkaDialect(DriverSettings settings) {
    super(settings, new SqlDialect("ApacheKafka", "cdata.jdbc.apachekafka.ApacheKafkaDriver", "\"%s\""));
  }

  /** Whether the driver class or jdbc: URL is this database's. */
  public static boolean supports(String url) {
    return matches(url, PREFIXES);
  }
}
