package RenvaLin;

/**
 * A view of a schema in the catalog tree: a table whose rows a query or a
 * definition gives (the workbook's named ranges and defined tables).
 */
class ViewInfo extends BaseDescriptor {
  private final String schemaName;
  private final String viewName;

  public ViewInfo(String schemaName, String viewName) {
    this.schemaName = schemaName;
    this.viewName = viewName;
  }

  public String getSchemaName() {
    return schemaName;
  }

  public String getViewName() {
    return viewName;
  }

  @Override
  public String getDisplayName() {
    return viewName;
  }

  @Override
  public String toString() {
    return viewName;
  }
}
