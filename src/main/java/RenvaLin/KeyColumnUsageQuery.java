package RenvaLin;

import java.util.ArrayList;
import java.util.List;

/** INFORMATION_SCHEMA.KEY_COLUMN_USAGE: the columns of the PRIMARY key of each table. */
final class KeyColumnUsageQuery extends MetadataReaderBase {
  public KeyColumnUsageQuery(SchemaList schemas, ColumnInfo[] columns) {
    super(schemas, columns);
  }

  @Override
  public EvalRow execute() throws Exception {
    List<AttributeReader> rows = new ArrayList<AttributeReader>();
    for (SchemaEntry schema : schemas.entries) {
      if (!StringUtil.isEmpty(schemaName) && !schemaName.equalsIgnoreCase(schema.name)) {
        continue;
      }
      for (String table : tableNames(schema, tableName, listener, source)) {
        int position = 0;
        for (ColumnInfo column : keyColumns(schema, table, listener, source)) {
          AttributeReader row = ConfigCopier.create();
          row.set("CONSTRAINT_CATALOG", "def");
          row.set("CONSTRAINT_SCHEMA", schema.name);
          row.set("CONSTRAINT_NAME", "PRIMARY");
          row.set("TABLE_CATALOG", "def");
          row.set("TABLE_SCHEMA", schema.name);
          row.set("TABLE_NAME", table);
          row.set("COLUMN_NAME", column.getName());
          row.set("ORDINAL_POSITION", String.valueOf(++position));
          rows.add(row);
        }
      }
    }
    return new DefaultOutcome(context, rows, columns);
  }

  /** The tables of the schema (the one of the name when given); a schema that can't be read is reported. */
  static List<String> tableNames(SchemaEntry schema, String table, Listener listener, String source) {
    List<String> names = new ArrayList<String>();
    if (!StringUtil.isEmpty(table)) {
      names.add(table);
      return names;
    }
    try {
      for (TableInfo t : schema.metadata.getTables(null, null, null)) {
        names.add(t.getName());
      }
    } catch (Exception e) {
      if (listener != null) {
        listener.onEvent(0, source, StringUtil.getMessage(e));
      }
    }
    return names;
  }

  /** The primary key columns of the table, in their order. */
  static List<ColumnInfo> keyColumns(SchemaEntry schema, String table, Listener listener, String source) {
    List<ColumnInfo> keys = new ArrayList<ColumnInfo>();
    try {
      for (ColumnInfo c : schema.metadata.getColumns(null, null, table)) {
        if (c.isPrimaryKey()) {
          keys.add(c);
        }
      }
    } catch (Exception e) {
      if (listener != null) {
        listener.onEvent(0, source, StringUtil.getMessage(e));
      }
    }
    return keys;
  }
}
