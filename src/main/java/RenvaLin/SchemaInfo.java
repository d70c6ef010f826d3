package RenvaLin;

/**
 * A schema of a catalog in the catalog tree; its tables and views are the
 * nodes under it.
 */
class SchemaInfo extends BaseDescriptor {
  private final String catalogName;
  private final String schemaName;

  public SchemaInfo(String catalogName, String schemaName) {
    this.catalogName = catalogName;
    this.schemaName = schemaName;
  }

  public String getCatalogName() {
    return catalogName;
  }

  public String getSchemaName() {
    return schemaName;
  }

  @Override
  public String getDisplayName() {
    return schemaName;
  }

  @Override
  public String toString() {
    return schemaName;
  }
}
