package RenvaLin;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * sys_schemas: the schemas of each catalog.
 */
class SchemasTable extends AbstractSysTable {
  public SchemasTable() {
    super("sys_schemas");
  }

  @Override
  public void initColumns() throws Exception {
    columnOffset = 3;
    columnDefs = new ColumnBuilder[0];
    columns = new ColumnInfo[columnOffset + columnDefs.length];
    columns[0] = createColumn(0, "CatalogName", 255);
    columns[1] = createColumn(1, "SchemaName", 255);
    columns[2] = createColumn(2, "Description", 2000);
    super.initColumns();
  }

  @Override
  public List<AttributeReader> execute(ResultSource source, AbstractBlockState state, FieldSpec spec) throws Exception {
    ConnectionBase conn = ((ResultSourceImpl) source).getConnection();
    String catalog = resolveValue(state, "CatalogName", spec);
    ReferenceResult schemaName = resolveReference(state, "SchemaName", spec);
    List<AttributeReader> rows = new ArrayList<AttributeReader>();
    Schema[] schemas = null;
    try {
      schemas = source.getSchemas(catalog);
    } catch (Exception e) {
      if (shouldReportException(source, e)) {
        throw e;
      }
    }
    for (int i = 0; schemas != null && i < schemas.length; i++) {
      Schema schema = schemas[i];
      if (!accepts(schemaName, schema.getName())) {
        continue;
      }
      Vector row = new Vector(columns.length);
      row.setSize(columns.length);
      row.set(0, StringUtil.defaultIfEmpty(schema.getCatalogName(), conn.getDefaultCatalog()));
      row.set(1, schema.getName());
      row.set(2, schema.getDescription());
      rows.add(toRow(row));
    }
    return rows;
  }
}
