package RenvaLin;

import java.util.ArrayList;
import java.util.List;

/**
 * INFORMATION_SCHEMA.COLUMNS: the columns of the tables and views of the databases (of the schema
 * and table, when set), typed as MySQL names their types.
 */
final class ColumnsQuery extends MetadataReaderBase {
  public ColumnsQuery(SchemaList schemas, ColumnInfo[] columns) {
    super(schemas, columns);
  }

  @Override
  public EvalRow execute() throws Exception {
    List<AttributeReader> rows = new ArrayList<AttributeReader>();
    for (SchemaEntry schema : schemas.entries) {
      if (!StringUtil.isEmpty(schemaName) && !schemaName.equalsIgnoreCase(schema.name)) {
        continue;
      }
      List<String> tables = new ArrayList<String>();
      try {
        for (TableInfo t : schema.metadata.getTables(null, null, null)) {
          tables.add(t.getName());
        }
        for (TableInfo t : schema.metadata.getViews(null, null, null)) {
          tables.add(t.getName());
        }
      } catch (Exception e) {
        if (listener != null) {
          listener.onEvent(0, source, StringUtil.getMessage(e));
        }
      }
      for (String table : tables) {
        if (!StringUtil.isEmpty(tableName) && !tableName.equalsIgnoreCase(table)) {
          continue;
        }
        ColumnInfo[] columns = new ColumnInfo[0];
        try {
          columns = schema.metadata.getColumns(null, null, table);
        } catch (Exception e) {
          if (listener != null) {
            listener.onEvent(0, source, StringUtil.getMessage(e));
          }
        }
        for (int i = 0; i < columns.length; i++) {
          rows.add(columnRow(schema.name, table, i + 1, columns[i]));
        }
      }
    }
    return new DefaultOutcome(context, rows, columns);
  }

  private static AttributeReader columnRow(String schema, String table, int position, ColumnInfo column) {
    int[] size = { -1, -1 };
    String dataType = MysqlTypeCodec.toSqlTypeName(column.getType(), size).toLowerCase();
    boolean text = MysqlTypeCodec.toMysqlTypeCode(column.getType()) == 253;
    int length = column.getLength() > 0 ? column.getLength() : 2000;
    AttributeReader row = ConfigCopier.create();
    row.set("TABLE_CATALOG", "def");
    row.set("TABLE_SCHEMA", schema);
    row.set("TABLE_NAME", table);
    row.set("COLUMN_NAME", column.getName());
    row.set("ORDINAL_POSITION", String.valueOf(position));
    row.set("IS_NULLABLE", column.isNullable() ? "YES" : "NO");
    row.set("DATA_TYPE", dataType);
    if (text) {
      row.set("CHARACTER_MAXIMUM_LENGTH", String.valueOf(length));
      row.set("CHARACTER_OCTET_LENGTH", String.valueOf(length * 4L));
      row.set("CHARACTER_SET_NAME", "utf8mb4");
      row.set("COLLATION_NAME", "utf8mb4_general_ci");
    }
    if (size[0] >= 0) {
      row.set("NUMERIC_PRECISION", String.valueOf(size[0]));
      row.set("NUMERIC_SCALE", String.valueOf(Math.max(0, size[1])));
    }
    row.set("COLUMN_TYPE", MysqlTypeCodec.toDdlType(column.getType(), length, Boolean.TRUE).toLowerCase());
    row.set("COLUMN_KEY", column.isPrimaryKey() ? "PRI" : "");
    row.set("EXTRA", column.isAutoIncrement() ? "auto_increment" : "");
    row.set("PRIVILEGES", column.isReadOnly() ? "select" : "select,insert,update,references");
    row.set("COLUMN_COMMENT", column.getDescription() == null ? "" : column.getDescription());
    return row;
  }
}
