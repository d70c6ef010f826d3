package RenvaLin;

/**
 * A parameter (or result column) of a procedure: the table it belongs to, its column name, the
 * field name it is output as, its data type and type name, the id of the context that owns it,
 * flags, the SQL type code, length and scale.
 */
public class ParameterInfo {
  public String tableName;
  public String columnName;
  public String fieldName;
  public String dataType;
  public String typeName;
  public int contextId;
  public int flags;
  public int sqlType;
  public int length;
  public int scale;

  public ParameterInfo(String tableName, String columnName, String fieldName, String dataType, String typeName,
      int contextId, int flags, int sqlType, int length, int scale) {
    this.tableName = tableName;
    this.columnName = columnName;
    this.fieldName = fieldName;
    this.dataType = dataType;
    this.typeName = typeName;
    this.contextId = contextId;
    this.flags = flags;
    this.sqlType = sqlType;
    this.length = length;
    this.scale = scale;
  }

  /** An output parameter of the name and data type, output under its own name. */
  public ParameterInfo(String columnName, String dataType) {
    this("", columnName, columnName, dataType, dataType, 0, 0, 0, 0, 0);
  }
}
