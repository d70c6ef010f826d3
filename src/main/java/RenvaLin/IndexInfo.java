package RenvaLin;

/**
 * A key column of a table: a primary key column, or a foreign key column with the
 * column it references.
 */
public class IndexInfo implements NameSource {
  private final String catalogName;
  private final String schemaName;
  private final String tableName;
  private final String columnName;
  private final String primaryKeyName;
  private final String foreignKeyName;
  private final String referencedCatalogName;
  private final String referencedSchemaName;
  private final String referencedTableName;
  private final String referencedColumnName;

  public IndexInfo(String catalogName, String schemaName, String tableName, String columnName, String primaryKeyName,
      String foreignKeyName, String referencedCatalogName, String referencedSchemaName, String referencedTableName,
      String referencedColumnName) {
    this.catalogName = catalogName;
    this.schemaName = schemaName;
    this.tableName = tableName;
    this.columnName = columnName;
    this.primaryKeyName = primaryKeyName;
    this.foreignKeyName = foreignKeyName;
    this.referencedCatalogName = referencedCatalogName;
    this.referencedSchemaName = referencedSchemaName;
    this.referencedTableName = referencedTableName;
    this.referencedColumnName = referencedColumnName;
  }

  public String getCatalogName() {
    return catalogName;
  }

  public String getSchemaName() {
    return schemaName;
  }

  public String getTableName() {
    return tableName;
  }

  public String getColumnName() {
    return columnName;
  }

  public String getPrimaryKeyName() {
    return primaryKeyName;
  }

  public String getForeignKeyName() {
    return foreignKeyName;
  }

  public String getReferencedCatalogName() {
    return referencedCatalogName;
  }

  public String getReferencedSchemaName() {
    return referencedSchemaName;
  }

  public String getReferencedTableName() {
    return referencedTableName;
  }

  public String getReferencedColumnName() {
    return referencedColumnName;
  }

  /** A field of the entry by its name (CatalogName, SchemaName, TableName, ColumnName, PrimaryKeyName, ForeignKeyName, ReferencedCatalogName, ReferencedSchemaName, ReferencedTableName, ReferencedColumnName), or null. */
  @Override
  public String lookup(String name) {
    if (name.equalsIgnoreCase("CatalogName")) {
      return catalogName;
    }
    if (name.equalsIgnoreCase("SchemaName")) {
      return schemaName;
    }
    if (name.equalsIgnoreCase("TableName")) {
      return tableName;
    }
    if (name.equalsIgnoreCase("ColumnName")) {
      return columnName;
    }
    if (name.equalsIgnoreCase("PrimaryKeyName")) {
      return primaryKeyName;
    }
    if (name.equalsIgnoreCase("ForeignKeyName")) {
      return foreignKeyName;
    }
    if (name.equalsIgnoreCase("ReferencedCatalogName")) {
      return referencedCatalogName;
    }
    if (name.equalsIgnoreCase("ReferencedSchemaName")) {
      return referencedSchemaName;
    }
    if (name.equalsIgnoreCase("ReferencedTableName")) {
      return referencedTableName;
    }
    if (name.equalsIgnoreCase("ReferencedColumnName")) {
      return referencedColumnName;
    }
    return null;
  }

  @Override
  public String[] keys() {
    return new String[] { "CatalogName", "SchemaName", "TableName", "ColumnName", "PrimaryKeyName", "ForeignKeyName", "ReferencedCatalogName", "ReferencedSchemaName", "ReferencedTableName", "ReferencedColumnName" };
  }
}
