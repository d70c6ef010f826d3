package RenvaLin;

/**
 * Builds the metadata of a column from its parts (system tables and computed columns).
 */
public class ColumnFactory extends ColumnInfo {
  public ColumnFactory(int index, String catalog, String schema, String baseTableName, String tableName,
      String baseColumnName, String columnName, int sqlType, int subType, int length, int precision, int scale,
      boolean primaryKey, boolean autoIncrement, boolean caseSensitive, boolean nullable, boolean readOnly,
      boolean hidden, boolean currency, String label, String description, Object attributes) {
    super(index, catalog, schema, baseTableName, tableName, baseColumnName, columnName, sqlType, subType, length,
        precision, scale, primaryKey, autoIncrement, caseSensitive, nullable, readOnly, hidden, currency, label,
        description, attributes);
  }
}
