package RenvaLin;

import java.sql.Types;
import java.util.List;

/**
 * Metadata of one column of a table or result: names, SQL type, size and flags,
 * and extra attributes given as name/value pairs (e.g. internalcolumnname).
 */
public class ColumnInfo {
  public final String name;
  private final int index;
  private final String catalog;
  private final String schema;
  private final String baseTableName;
  private final String tableName;
  private final String baseColumnName;
  private final int sqlType;
  private final int subType;
  private final int length;
  private final int precision;
  private final int scale;
  private final boolean primaryKey;
  private final boolean autoIncrement;
  private final boolean caseSensitive;
  private final boolean nullable;
  private final boolean readOnly;
  private final boolean hidden;
  private final boolean currency;
  private final String label;
  private final String description;
  private final Object attributes;
  private boolean trialVisible = true;

  public ColumnInfo(int index, String catalog, String schema, String baseTableName, String tableName,
      String baseColumnName, String columnName, int sqlType, int subType, int length, int precision, int scale,
      boolean primaryKey, boolean autoIncrement, boolean caseSensitive, boolean nullable, boolean readOnly,
      boolean hidden, boolean currency, String label, String description, Object attributes) {
    this.index = index;
    this.catalog = catalog;
    this.schema = schema;
    this.baseTableName = baseTableName;
    this.tableName = tableName;
    this.baseColumnName = baseColumnName;
    this.name = columnName;
    this.sqlType = sqlType;
    this.subType = subType;
    this.length = length;
    this.precision = precision;
    this.scale = scale;
    this.primaryKey = primaryKey;
    this.autoIncrement = autoIncrement;
    this.caseSensitive = caseSensitive;
    this.nullable = nullable;
    this.readOnly = readOnly;
    this.hidden = hidden;
    this.currency = currency;
    this.label = label;
    this.description = description;
    this.attributes = attributes;
  }

  /** A column of the given table; the base names are the table and column names. */
  public ColumnInfo(int index, String catalog, String schema, String tableName, String columnName, int sqlType,
      int subType, int length, int precision, int scale, boolean primaryKey, boolean autoIncrement,
      boolean caseSensitive, boolean nullable, boolean readOnly, boolean hidden, boolean currency, String label,
      String description, Object attributes) {
    this(index, catalog, schema, tableName, tableName, columnName, columnName, sqlType, subType, length, precision,
        scale, primaryKey, autoIncrement, caseSensitive, nullable, readOnly, hidden, currency, label, description,
        attributes);
  }

  /** A column of no table by name and SQL type (the columns of the engine's own tables). */
  public ColumnInfo(String columnName, int sqlType) {
    this(0, null, null, null, columnName, sqlType, 0, 0, 0, 0, false, false, false, true, false, false, false, null, null, null);
  }

  /**
   * A column a statement makes from its values: its base name and name, base label and label, and
   * the SQL type (typeName, the type's name, is the name of the SQL type).
   */
  public ColumnInfo(String baseColumnName, String columnName, String baseLabel, String label, int sqlType, String typeName) {
    this(0, null, null, null, null, baseColumnName, columnName, sqlType, 0, 0, 0, 0, false, false, false, true, false, false,
        false, label, null, null);
  }

  public int getIndex() {
    return index;
  }

  public String getName() {
    return name;
  }

  public String getColumnName() {
    return name;
  }

  /** The name qualified by its table (table.column), or the name alone when it has no table. */
  public String getQualifiedName() {
    return StringUtil.isEmpty(tableName) ? name : tableName + "." + name;
  }

  public String getBaseColumnName() {
    return baseColumnName;
  }

  public String getLabel() {
    return StringUtil.isEmpty(label) ? name : label;
  }

  public String getDescription() {
    return description;
  }

  public String getCatalog() {
    return catalog;
  }

  public String getSchema() {
    return schema;
  }

  public String getTableName() {
    return tableName;
  }

  public String getBaseTableName() {
    return baseTableName;
  }

  /** The java.sql.Types code of the column. */
  public int getType() {
    return sqlType;
  }

  public int getSubType() {
    return subType;
  }

  public String getTypeName() {
    return TypeResolver.toTypeName(sqlType);
  }

  /** The column size: characters for text, bytes for binary, digits for numbers. */
  public int getLength() {
    return length;
  }

  public int getPrecision() {
    return precision;
  }

  public int getScale() {
    return scale;
  }

  public boolean isPrimaryKey() {
    return primaryKey;
  }

  public boolean isAutoIncrement() {
    return autoIncrement;
  }

  public boolean isCaseSensitive() {
    return caseSensitive;
  }

  public boolean isNullable() {
    return nullable;
  }

  public boolean isReadOnly() {
    return readOnly;
  }

  public boolean isHidden() {
    return hidden;
  }

  public boolean isCurrency() {
    return currency;
  }

  public boolean isSigned() {
    switch (sqlType) {
      case Types.TINYINT: case Types.SMALLINT: case Types.INTEGER: case Types.BIGINT: case Types.REAL:
      case Types.FLOAT: case Types.DOUBLE: case Types.DECIMAL: case Types.NUMERIC:
        return true;
      default:
        return false;
    }
  }

  /** The number of characters a value of the column needs when shown. */
  public int getDisplaySize() {
    switch (sqlType) {
      case Types.BIT: case Types.BOOLEAN:
        return 5;
      case Types.TINYINT: case Types.SMALLINT: case Types.INTEGER: case Types.BIGINT:
        return precision + 1;
      case Types.REAL: case Types.FLOAT: case Types.DOUBLE:
        return 24;
      case Types.DECIMAL: case Types.NUMERIC:
        return precision + 2;
      case Types.DATE:
        return 10;
      case Types.TIME:
        return 8;
      case Types.TIMESTAMP:
        return 23;
      default:
        return length;
    }
  }

  public boolean isTrialVisible() {
    return trialVisible;
  }

  public void setTrialVisible(boolean trialVisible) {
    this.trialVisible = trialVisible;
  }

  /** The extra attributes as given at construction (name/value list or record), or null. */
  public Object getAttributes() {
    return attributes;
  }

  /** An extra attribute of the column (name/value pairs given at construction), or null. */
  public String getAttribute(String attributeName) {
    if (attributes instanceof List) {
      List<?> list = (List<?>) attributes;
      for (int i = 0; i + 1 < list.size(); i += 2) {
        if (attributeName.equalsIgnoreCase(String.valueOf(list.get(i)))) {
          Object value = list.get(i + 1);
          return value == null ? null : value.toString();
        }
      }
    } else if (attributes instanceof AttributeReader) {
      return ((AttributeReader) attributes).get(attributeName);
    }
    return null;
  }

  @Override
  public String toString() {
    return name;
  }
}
