package RenvaLin;

/** A column of a table's primary key. */
public class PrimaryKeyInfo implements NameSource {
  private final String catalogName;
  private final String schemaName;
  private final String tableName;
  private final String columnName;
  private final int keySequence;
  private final String primaryKeyName;

  public PrimaryKeyInfo(String catalogName, String schemaName, String tableName, String columnName, int keySequence,
      String primaryKeyName) {
    this.catalogName = catalogName;
    this.schemaName = schemaName;
    this.tableName = tableName;
    this.columnName = columnName;
    this.keySequence = keySequence;
    this.primaryKeyName = primaryKeyName;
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

  public int getKeySequence() {
    return keySequence;
  }

  public String getPrimaryKeyName() {
    return primaryKeyName;
  }

  /** A field of the entry by its name (CatalogName, SchemaName, TableName, ColumnName, KeySeq, PrimaryKeyName), or null. */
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
    if (name.equalsIgnoreCase("KeySeq")) {
      return String.valueOf(keySequence);
    }
    if (name.equalsIgnoreCase("PrimaryKeyName")) {
      return primaryKeyName;
    }
    return null;
  }

  @Override
  public String[] keys() {
    return new String[] { "CatalogName", "SchemaName", "TableName", "ColumnName", "KeySeq", "PrimaryKeyName" };
  }
}
