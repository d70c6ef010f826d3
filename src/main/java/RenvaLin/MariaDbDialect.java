package RenvaLin;

/**
 * A MariaDB database: through the CData MariaDB driver (supports), or through MariaDB's own
 * client org.mariadb.jdbc.Driver, jdbc:mariadb: (supportsVariant; the variant).
 */
class MariaDbDialect extends JdbcProvider {
  private static final String[] PREFIXES = { "cdata.jdbc.mariadb." };
  private static final String[] VARIANT_PREFIXES = { "org.mariadb.jdbc.", "jdbc:mariadb:" };
  private final boolean variant;

  public MariaDbDialect(DriverSettings settings) {
    this(settings, false);
  }

  public MariaDbDialect(DriverSettings settings, boolean variant) {
    super(settings, new SqlDialect("MariaDB", variant ? "org.mariadb.jdbc.Driver" : "cdata.jdbc.mariadb.MariaDBDriver", "`%s`"));
    this.variant = variant;
  }

  /** Whether it goes through MariaDB's own client. */
  public boolean isVariant() {
    return variant;
  }

  public static boolean supports(String url) {
    return matches(url, PREFIXES);
  }

  public static boolean supportsVariant(String url) {
    return matches(url, VARIANT_PREFIXES);
  }
}
