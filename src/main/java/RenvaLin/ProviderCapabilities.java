package RenvaLin;

/** What a database provider (JdbcProvider) supports. */
public class ProviderCapabilities {
  public boolean supportsCatalogs = true;
  public boolean supportsSchemas = true;
  /** The settings of the connection string that name files (made absolute). */
  public String[] pathProperties = new String[0];
  /** INSERT OR REPLACE / REPLACE INTO. */
  public boolean supportsReplace;
  /** CREATE TABLE ... AS SELECT. */
  public boolean supportsCopy;
}
