package RenvaLin;

/** A database through another driver of the cdata.jdbc family: ANSI SQL with double-quoted names. */
class CDataDialect extends JdbcProvider {
  public CDataDialect(DriverSettings settings) {
    super(settings, new SqlDialect("CData", settings.getProviderName(), "\"%s\""));
  }
}
