package RenvaLin;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * sys_tables: the tables and views (sheets, defined tables and named ranges).
 */
class TablesTable extends AbstractSysTable {
  public TablesTable() {
    super("sys_tables");
  }

  @Override
  public void initColumns() throws Exception {
    columnOffset = 5;
    columnDefs = new ColumnBuilder[0];
    columns = new ColumnInfo[columnOffset + columnDefs.length];
    columns[0] = createColumn(0, "CatalogName", 255);
    columns[1] = createColumn(1, "SchemaName", 255);
    columns[2] = createColumn(2, "TableName", 512);
    columns[3] = createColumn(3, "TableType", 50);
    columns[4] = createColumn(4, "Description", 2000);
    super.initColumns();
  }

  @Override
  public List<AttributeReader> execute(ResultSource source, AbstractBlockState state, FieldSpec spec) throws Exception {
    ConnectionBase conn = ((ResultSourceImpl) source).getConnection();
    String catalog = resolveValue(state, "CatalogName", spec);
    String schema = resolveValue(state, "SchemaName", spec);
    ReferenceResult tableName = resolveReference(state, "TableName", spec);
    String[] types = getMultiValues(state, "TableType", spec);
    List<AttributeReader> rows = new ArrayList<AttributeReader>();
    TableInfo[] tables = null;
    try {
      tables = source.getTables(catalog, schema, null, types);
    } catch (Exception e) {
      if (shouldReportException(source, e)) {
        throw e;
      }
    }
    for (int i = 0; tables != null && i < tables.length; i++) {
      TableInfo table = tables[i];
      if (!accepts(tableName, table.getName())
          || (types != null && !StringUtil.contains(types, table.getTableType(), true))) {
        continue;
      }
      Vector row = new Vector(columns.length);
      row.setSize(columns.length);
      row.set(0, StringUtil.defaultIfEmpty(table.getCatalogName(), conn.getDefaultCatalog()));
      row.set(1, StringUtil.defaultIfEmpty(table.getSchemaName(), conn.getDefaultSchema()));
      row.set(2, table.getName());
      row.set(3, table.getTableType());
      row.set(4, table.getDescription());
      rows.add(toRow(row));
    }
    return rows;
  }
}
