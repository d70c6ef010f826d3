package RenvaLin;

/**
 * The settings a system table is built with.
 */
public class SysTableSettings {
  /** Report the catalog, schema, table and column names of the system table in normalized (lower-case) form. */
  public boolean localizeNames;

  public SysTableSettings() {
  }

  public SysTableSettings(boolean localizeNames) {
    this.localizeNames = localizeNames;
  }
}
