package RenvaLin;

/**
 * The table a CREATE TABLE statement defines: a sheet with its columns.
 */
public class SheetDefinition {
  private final String sheetName;
  private final boolean ifNotExists;
  private final ColumnList<ColumnDef> columns;

  public SheetDefinition(String sheetName, boolean ifNotExists, ColumnList<ColumnDef> columns) {
    this.sheetName = sheetName;
    this.ifNotExists = ifNotExists;
    this.columns = columns == null ? new ColumnList<ColumnDef>() : columns;
  }

  public String getSheetName() {
    return sheetName;
  }

  /** Whether the statement said IF NOT EXISTS: an existing sheet is then kept without error. */
  public boolean isIfNotExists() {
    return ifNotExists;
  }

  public ColumnList<ColumnDef> getColumns() {
    return columns;
  }
}
