package RenvaLin;

import java.util.ArrayList;
import java.util.List;

/** INFORMATION_SCHEMA.STATISTICS: the PRIMARY index of each table with a key, one row a key column. */
final class StatisticsQuery extends MetadataReaderBase {
  public StatisticsQuery(SchemaList schemas, ColumnInfo[] columns) {
    super(schemas, columns);
  }

  @Override
  public EvalRow execute() throws Exception {
    List<AttributeReader> rows = new ArrayList<AttributeReader>();
    for (SchemaEntry schema : schemas.entries) {
      if (!StringUtil.isEmpty(schemaName) && !schemaName.equalsIgnoreCase(schema.name)) {
        continue;
      }
      for (String table : KeyColumnUsageQuery.tableNames(schema, tableName, listener, source)) {
        int sequence = 0;
        for (ColumnInfo column : KeyColumnUsageQuery.keyColumns(schema, table, listener, source)) {
          AttributeReader row = ConfigCopier.create();
          row.set("TABLE_CATALOG", "def");
          row.set("TABLE_SCHEMA", schema.name);
          row.set("TABLE_NAME", table);
          row.set("NON_UNIQUE", "0");
          row.set("INDEX_SCHEMA", schema.name);
          row.set("INDEX_NAME", "PRIMARY");
          row.set("SEQ_IN_INDEX", String.valueOf(++sequence));
          row.set("COLUMN_NAME", column.getName());
          row.set("COLLATION", "A");
          row.set("NULLABLE", "");
          row.set("INDEX_TYPE", "BTREE");
          row.set("COMMENT", "");
          row.set("INDEX_COMMENT", "");
          rows.add(row);
        }
      }
    }
    return new DefaultOutcome(context, rows, columns);
  }
}
