package RenvaLin;

import java.sql.DatabaseMetaData;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * sys_indexes: the indexes of each table. The provider reports keys, not
 * indexes; each primary key is reported as the unique index that enforces it.
 */
class IndexesTable extends AbstractSysTable {
  public IndexesTable() {
    super("sys_indexes");
  }

  @Override
  public void initColumns() throws Exception {
    columnOffset = 10;
    columnDefs = new ColumnBuilder[0];
    columns = new ColumnInfo[columnOffset + columnDefs.length];
    columns[0] = createColumn(0, "CatalogName", 255);
    columns[1] = createColumn(1, "SchemaName", 255);
    columns[2] = createColumn(2, "TableName", 512);
    columns[3] = createColumn(3, "IndexName", 255);
    columns[4] = createColumn(4, "ColumnName", 512);
    columns[5] = createBooleanColumn(5, "IsUnique");
    columns[6] = createBooleanColumn(6, "IsPrimary");
    columns[7] = createSmallIntColumn(7, "Type");
    columns[8] = createColumn(8, "SortOrder", 10);
    columns[9] = createIntColumn(9, "OrdinalPosition");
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
          row.set(3, key.getPrimaryKeyName());
          row.set(4, key.getColumnName());
          row.set(5, "true");
          row.set(6, "true");
          row.set(7, String.valueOf(DatabaseMetaData.tableIndexOther));
          row.set(8, "A");
          row.set(9, String.valueOf(key.getKeySequence()));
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
