package RenvaLin;

/**
 * A database whose JDBC driver class is on the class path but not one the pool knows (an
 * extension jar added by the user): ANSI SQL, with the identifier quote the driver reports.
 */
class ExtensionDialect extends JdbcProvider {
  private ExtensionDialect(DriverSettings settings) {
    super(settings, new SqlDialect("Extension", settings.getProviderName(), "\"%s\""));
  }

  /** Whether the name is a java.sql.Driver class that can be loaded. */
  public static boolean supports(String url) {
    if (StringUtil.isEmpty(url) || url.regionMatches(true, 0, "jdbc:", 0, 5)) {
      return false;
    }
    try {
      return java.sql.Driver.class.isAssignableFrom(Class.forName(url));
    } catch (Throwable e) {
      return false;
    }
  }

  public static ExtensionDialect create(DriverSettings settings) {
    return new ExtensionDialect(settings);
  }

  @Override
  public void open() throws Exception {
    super.open();
    String quote = connection.getMetaData().getIdentifierQuoteString();
    if (quote != null && quote.trim().length() == 1 && !quote.equals("\"")) {
      String q = quote.trim();
      dialect = new SqlDialect(dialect.getName(), dialect.getDriverClassName(), q + "%s" + q);
    }
  }
}
