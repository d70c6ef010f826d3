package RenvaLin;

/** What a change-capture select runs on: the database (its provider) and the name of the version column it reads. */
public class SelectContext {
  private final JdbcProvider database;
  private final String versionColumn;

  public SelectContext(JdbcProvider database) {
    this(database, "version");
  }

  public SelectContext(JdbcProvider database, String versionColumn) {
    this.database = database;
    this.versionColumn = versionColumn;
  }

  public JdbcProvider getDatabase() {
    return database;
  }

  /** The column of the statement whose condition gives the version the changes start after. */
  public String getVersionColumn() {
    return versionColumn;
  }
}
