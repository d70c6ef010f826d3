package RenvaLin;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * sys_tablecolumns: the columns of each table and view.
 */
class TableColumnsTable extends AbstractSysTable {
  public TableColumnsTable() {
    super("sys_tablecolumns");
  }

  @Override
  public void initColumns() throws Exception {
    columnOffset = 16;
    columnDefs = new ColumnBuilder[0];
    columns = new ColumnInfo[columnOffset + columnDefs.length];
    columns[0] = createColumn(0, "CatalogName", 255);
    columns[1] = createColumn(1, "SchemaName", 255);
    columns[2] = createColumn(2, "TableName", 512);
    columns[3] = createColumn(3, "ColumnName", 512);
    columns[4] = createColumn(4, "DataTypeName", 255);
    columns[5] = createIntColumn(5, "DataType");
    columns[6] = createIntColumn(6, "Length");
    columns[7] = createIntColumn(7, "NumericPrecision");
    columns[8] = createIntColumn(8, "NumericScale");
    columns[9] = createBooleanColumn(9, "IsNullable");
    columns[10] = createColumn(10, "Description", 2000);
    columns[11] = createIntColumn(11, "Ordinal");
    columns[12] = createBooleanColumn(12, "IsAutoIncrement");
    columns[13] = createBooleanColumn(13, "IsKey");
    columns[14] = createBooleanColumn(14, "IsReadOnly");
    columns[15] = createBooleanColumn(15, "IsHidden");
    super.initColumns();
  }

  @Override
  public List<AttributeReader> execute(ResultSource source, AbstractBlockState state, FieldSpec spec) throws Exception {
    ConnectionBase conn = ((ResultSourceImpl) source).getConnection();
    String catalog = resolveValue(state, "CatalogName", spec);
    String schema = resolveValue(state, "SchemaName", spec);
    ReferenceResult tableName = resolveReference(state, "TableName", spec);
    ReferenceResult columnName = resolveReference(state, "ColumnName", spec);
    List<AttributeReader> rows = new ArrayList<AttributeReader>();
    try {
      TableInfo[] tables = source.getTables(catalog, schema, null, null);
      for (int t = 0; tables != null && t < tables.length; t++) {
        TableInfo table = tables[t];
        if (!accepts(tableName, table.getName())) {
          continue;
        }
        String tableCatalog = StringUtil.defaultIfEmpty(table.getCatalogName(), conn.getDefaultCatalog());
        String tableSchema = StringUtil.defaultIfEmpty(table.getSchemaName(), conn.getDefaultSchema());
        ColumnInfo[] cols = source.getColumns(tableCatalog, tableSchema, table.getName(), null);
        for (int i = 0; cols != null && i < cols.length; i++) {
          ColumnInfo c = cols[i];
          if (!accepts(columnName, c.getName())) {
            continue;
          }
          Vector row = new Vector(columns.length);
          row.setSize(columns.length);
          row.set(0, tableCatalog);
          row.set(1, tableSchema);
          row.set(2, table.getName());
          row.set(3, c.getName());
          row.set(4, c.getTypeName());
          row.set(5, String.valueOf(mapSqlType(c.getType())));
          row.set(6, String.valueOf(c.getLength()));
          row.set(7, String.valueOf(c.getPrecision()));
          row.set(8, String.valueOf(c.getScale()));
          row.set(9, String.valueOf(c.isNullable()));
          row.set(10, c.getDescription());
          row.set(11, String.valueOf(i + 1));
          row.set(12, String.valueOf(c.isAutoIncrement()));
          row.set(13, String.valueOf(c.isPrimaryKey()));
          row.set(14, String.valueOf(c.isReadOnly()));
          row.set(15, String.valueOf(c.isHidden()));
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
