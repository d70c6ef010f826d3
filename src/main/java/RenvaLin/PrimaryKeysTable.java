package RenvaLin;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * sys_primarykeys: the primary key columns of each table.
 */
class PrimaryKeysTable extends AbstractSysTable {
  public PrimaryKeysTable() {
    super("sys_primarykeys");
  }

  @Override
  public void initColumns() throws Exception {
    columnOffset = 6;
    columnDefs = new ColumnBuilder[0];
    columns = new ColumnInfo[columnOffset + columnDefs.length];
    columns[0] = createColumn(0, "CatalogName", 255);
    columns[1] = createColumn(1, "SchemaName", 255);
    columns[2] = createColumn(2, "TableName", 512);
    columns[3] = createColumn(3, "ColumnName", 512);
    columns[4] = createIntColumn(4, "KeySeq");
    columns[5] = createColumn(5, "KeyName", 255);
    super.initColumns();
  }

  @Override
  public List<AttributeReader> execute(ResultSource source, AbstractBlockState state, FieldSpec spec) throws Exception {
    ConnectionBase conn = ((ResultSourceImpl) source).getConnection();
    String catalog = resolveValue(state, "CatalogName", spec);
    String schema = resolveValue(state, "SchemaName", spec);
    ReferenceResult tableName = resolveReference(state, "TableName", spec);
    List<AttributeReader> rows = new ArrayList<AttributeReader>();
    try {
      for (String table : keyTables(source, catalog, schema, tableName)) {
        PrimaryKeyInfo[] keys = source.getPrimaryKeys(catalog, schema, table);
        for (int i = 0; keys != null && i < keys.length; i++) {
          PrimaryKeyInfo key = keys[i];
          Vector row = new Vector(columns.length);
          row.setSize(columns.length);
          row.set(0, StringUtil.defaultIfEmpty(key.getCatalogName(), conn.getDefaultCatalog()));
          row.set(1, StringUtil.defaultIfEmpty(key.getSchemaName(), conn.getDefaultSchema()));
          row.set(2, key.getTableName());
          row.set(3, key.getColumnName());
          row.set(4, String.valueOf(key.getKeySequence()));
          row.set(5, key.getPrimaryKeyName());
          rows.add(toRow(row));
        }
      }
    } catch (Exception e) {
      if (shouldReportException(source, e)) {
        throw e;
      }
    }
    return rows;
  }
}
