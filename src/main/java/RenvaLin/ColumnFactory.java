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

  /** A copy of the column at the given index under the given table and column names. */
  public static ColumnFactory from(int index, String baseTableName, String tableName, String baseColumnName,
      String columnName, ColumnInfo source) {
    return new ColumnFactory(index, source.getCatalog(), source.getSchema(), baseTableName, tableName, baseColumnName,
        columnName, source.getType(), source.getSubType(), source.getLength(), source.getPrecision(), source.getScale(),
        source.isPrimaryKey(), source.isAutoIncrement(), source.isCaseSensitive(), source.isNullable(),
        source.isReadOnly(), source.isHidden(), source.isCurrency(), source.getLabel(), source.getDescription(),
        source.getAttributes());
  }

  /** A copy of the column under the given catalog, schema and table, name and label. */
  public static ColumnFactory create(String catalog, String schema, String tableName, String name, String label,
      ColumnInfo source) {
    return new ColumnFactory(source.getIndex(), catalog, schema, source.getBaseTableName(), tableName,
        source.getBaseColumnName(), name, source.getType(), source.getSubType(), source.getLength(),
        source.getPrecision(), source.getScale(), source.isPrimaryKey(), source.isAutoIncrement(),
        source.isCaseSensitive(), source.isNullable(), source.isReadOnly(), source.isHidden(), source.isCurrency(),
        label, source.getDescription(), source.getAttributes());
  }

  /** A copy of the column of the given table with the given precision and scale. */
  public static ColumnFactory create(String name, String tableName, String baseTableName, int precision, int scale,
      ColumnInfo source) {
    return new ColumnFactory(source.getIndex(), source.getCatalog(), source.getSchema(), baseTableName, tableName,
        source.getBaseColumnName(), name, source.getType(), source.getSubType(), source.getLength(), precision, scale,
        source.isPrimaryKey(), source.isAutoIncrement(), source.isCaseSensitive(), source.isNullable(),
        source.isReadOnly(), source.isHidden(), source.isCurrency(), source.getLabel(), source.getDescription(),
        source.getAttributes());
  }
}
