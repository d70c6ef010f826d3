package RenvaLin;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * sys_procedureparameters: the parameters of each stored procedure.
 */
class ProcedureParametersTable extends AbstractSysTable {
  public ProcedureParametersTable() {
    super("sys_procedureparameters");
  }

  @Override
  public void initColumns() throws Exception {
    columnOffset = 12;
    columnDefs = new ColumnBuilder[0];
    columns = new ColumnInfo[columnOffset + columnDefs.length];
    columns[0] = createColumn(0, "CatalogName", 255);
    columns[1] = createColumn(1, "SchemaName", 255);
    columns[2] = createColumn(2, "ProcedureName", 255);
    columns[3] = createColumn(3, "ColumnName", 255);
    columns[4] = createColumn(4, "DataTypeName", 255);
    columns[5] = createIntColumn(5, "DataType");
    columns[6] = createIntColumn(6, "Length");
    columns[7] = createIntColumn(7, "NumericPrecision");
    columns[8] = createIntColumn(8, "NumericScale");
    columns[9] = createBooleanColumn(9, "IsNullable");
    columns[10] = createColumn(10, "Description", 2000);
    columns[11] = createIntColumn(11, "Ordinal");
    super.initColumns();
  }

  @Override
  public List<AttributeReader> execute(ResultSource source, AbstractBlockState state, FieldSpec spec) throws Exception {
    ConnectionBase conn = ((ResultSourceImpl) source).getConnection();
    String catalog = resolveValue(state, "CatalogName", spec);
    String schema = resolveValue(state, "SchemaName", spec);
    ReferenceResult procName = resolveReference(state, "ProcedureName", spec);
    ReferenceResult paramName = resolveReference(state, "ColumnName", spec);
    List<AttributeReader> rows = new ArrayList<AttributeReader>();
    ProcedureInfo[] procs = null;
    try {
      procs = source.getProcedures(catalog, schema, procName.value);
    } catch (Exception e) {
      if (shouldReportException(source, e)) {
        throw e;
      }
    }
    for (int p = 0; procs != null && p < procs.length; p++) {
      ProcedureInfo proc = procs[p];
      if (!accepts(procName, proc.getName())) {
        continue;
      }
      ColumnInfo[] params = proc.getParameters();
      for (int i = 0; i < params.length; i++) {
        ColumnInfo c = params[i];
        if (!accepts(paramName, c.getName())) {
          continue;
        }
        Vector row = new Vector(columns.length);
        row.setSize(columns.length);
        row.set(0, StringUtil.defaultIfEmpty(proc.getCatalogName(), conn.getDefaultCatalog()));
        row.set(1, StringUtil.defaultIfEmpty(proc.getSchemaName(), conn.getDefaultSchema()));
        row.set(2, proc.getName());
        row.set(3, c.getName());
        row.set(4, c.getTypeName());
        row.set(5, String.valueOf(mapSqlType(c.getType())));
        row.set(6, String.valueOf(c.getLength()));
        row.set(7, String.valueOf(c.getPrecision()));
        row.set(8, String.valueOf(c.getScale()));
        row.set(9, String.valueOf(c.isNullable()));
        row.set(10, c.getDescription());
        row.set(11, String.valueOf(i + 1));
        rows.add(toRow(row));
      }
    }
    return rows;
  }
}
