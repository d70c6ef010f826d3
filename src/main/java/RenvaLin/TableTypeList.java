package RenvaLin;

/**
 * The table types and view types a provider reports (sys_tableTypes).
 */
public class TableTypeList {
  private final String[] tableTypes;
  private final String[] viewTypes;

  public TableTypeList(String[] tableTypes, String[] viewTypes) {
    this.tableTypes = tableTypes == null ? new String[0] : tableTypes;
    this.viewTypes = viewTypes == null ? new String[0] : viewTypes;
  }

  public String[] getTableTypes() {
    return tableTypes;
  }

  public String[] getViewTypes() {
    return viewTypes;
  }
}
