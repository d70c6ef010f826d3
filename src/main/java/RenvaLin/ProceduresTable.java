package RenvaLin;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * sys_procedures: the stored procedures the provider offers.
 */
class ProceduresTable extends AbstractSysTable {
  public ProceduresTable() {
    super("sys_procedures");
  }

  @Override
  public void initColumns() throws Exception {
    columnOffset = 5;
    columnDefs = new ColumnBuilder[0];
    columns = new ColumnInfo[columnOffset + columnDefs.length];
    columns[0] = createColumn(0, "CatalogName", 255);
    columns[1] = createColumn(1, "SchemaName", 255);
    columns[2] = createColumn(2, "ProcedureName", 255);
    columns[3] = createColumn(3, "Description", 2000);
    columns[4] = createColumn(4, "ProcedureType", 50);
    super.initColumns();
  }

  @Override
  public List<AttributeReader> execute(ResultSource source, AbstractBlockState state, FieldSpec spec) throws Exception {
    ConnectionBase conn = ((ResultSourceImpl) source).getConnection();
    String catalog = resolveValue(state, "CatalogName", spec);
    String schema = resolveValue(state, "SchemaName", spec);
    ReferenceResult procName = resolveReference(state, "ProcedureName", spec);
    List<AttributeReader> rows = new ArrayList<AttributeReader>();
    ProcedureInfo[] procs = null;
    try {
      procs = source.getProcedures(catalog, schema, procName.value);
    } catch (Exception e) {
      if (shouldReportException(source, e)) {
        throw e;
      }
    }
    for (int i = 0; procs != null && i < procs.length; i++) {
      ProcedureInfo proc = procs[i];
      if (!accepts(procName, proc.getName())) {
        continue;
      }
      Vector row = new Vector(columns.length);
      row.setSize(columns.length);
      row.set(0, StringUtil.defaultIfEmpty(proc.getCatalogName(), conn.getDefaultCatalog()));
      row.set(1, StringUtil.defaultIfEmpty(proc.getSchemaName(), conn.getDefaultSchema()));
      row.set(2, proc.getName());
      row.set(3, proc.getDescription());
      row.set(4, "PROCEDURE");
      rows.add(toRow(row));
    }
    return rows;
  }
}
