package RenvaLin;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * sys_foreignkeys: the foreign key columns of each table and the columns they reference.
 */
class ForeignKeysTable extends AbstractSysTable {
  /** The kind of key columns getIndexInfo reports for foreign keys (as sys_keycolumns asks). */
  private static final int FOREIGN_KEYS = 1;

  public ForeignKeysTable() {
    super("sys_foreignkeys");
  }

  @Override
  public void initColumns() throws Exception {
    columnOffset = 10;
    columnDefs = new ColumnBuilder[0];
    columns = new ColumnInfo[columnOffset + columnDefs.length];
    columns[0] = createColumn(0, "CatalogName", 255);
    columns[1] = createColumn(1, "SchemaName", 255);
    columns[2] = createColumn(2, "TableName", 512);
    columns[3] = createColumn(3, "ColumnName", 512);
    columns[4] = createColumn(4, "PrimaryKeyName", 255);
    columns[5] = createColumn(5, "ForeignKeyName", 255);
    columns[6] = createColumn(6, "ReferencedCatalogName", 255);
    columns[7] = createColumn(7, "ReferencedSchemaName", 255);
    columns[8] = createColumn(8, "ReferencedTableName", 512);
    columns[9] = createColumn(9, "ReferencedColumnName", 512);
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
        IndexInfo[] keys = source.getIndexInfo(catalog, schema, table, FOREIGN_KEYS);
        for (int i = 0; keys != null && i < keys.length; i++) {
          IndexInfo key = keys[i];
          Vector row = new Vector(columns.length);
          row.setSize(columns.length);
          row.set(0, StringUtil.defaultIfEmpty(key.getCatalogName(), conn.getDefaultCatalog()));
          row.set(1, StringUtil.defaultIfEmpty(key.getSchemaName(), conn.getDefaultSchema()));
          row.set(2, key.getTableName());
          row.set(3, key.getColumnName());
          row.set(4, key.getPrimaryKeyName());
          row.set(5, key.getForeignKeyName());
          row.set(6, StringUtil.defaultIfEmpty(key.getReferencedCatalogName(), conn.getDefaultCatalog()));
          row.set(7, StringUtil.defaultIfEmpty(key.getReferencedSchemaName(), conn.getDefaultSchema()));
          row.set(8, key.getReferencedTableName());
          row.set(9, key.getReferencedColumnName());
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
