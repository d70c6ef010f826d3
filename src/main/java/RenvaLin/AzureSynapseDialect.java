package RenvaLin;

/** A AzureSynapse database through its JDBC driver (cdata.jdbc.azuresynapse.AzureSynapseDriver and the others named by supports). */
class AzureSynapseDialect extends JdbcProvider {
  private static final String[] PREFIXES = { "cdata.jdbc.azuresynapse." };

  public AzureSynapseDialect(DriverSettings settings) {
    super(settings, new SqlDialect("AzureSynapse", "cdata.jdbc.azuresynapse.AzureSynapseDriver", "[%s]"));
  }

  /** Whether the driver class or jdbc: URL is this database's. */
  public static boolean supports(String url) {
    return matches(url, PREFIXES);
  }
}
