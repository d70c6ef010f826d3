package RenvaLin;

/**
 * A table or view as the provider lists it: catalog, schema, name, type and description,
 * with the other attributes of its listing (IsHidden, other:uri, ...).
 */
public class TableInfo {
  private final String catalogName;
  private final String schemaName;
  private final String name;
  private final String tableType;
  private final String description;
  private final AttributeReader attributes;

  public TableInfo(String catalogName, String schemaName, String name, String tableType, String description,
      AttributeReader attributes) {
    this.catalogName = catalogName;
    this.schemaName = schemaName;
    this.name = name;
    this.tableType = StringUtil.isEmpty(tableType) ? "TABLE" : tableType;
    this.description = description;
    this.attributes = attributes == null ? new AttributeReader() : attributes;
  }

  public String getCatalogName() {
    return catalogName;
  }

  public String getSchemaName() {
    return schemaName;
  }

  public String getName() {
    return name;
  }

  public String getTableName() {
    return name;
  }

  public String getTableType() {
    return tableType;
  }

  public String getDescription() {
    return description;
  }

  /** Another attribute of the listing, such as IsHidden or other:uri. */
  public String getAttribute(String attributeName) {
    return attributes.get(attributeName);
  }
}
