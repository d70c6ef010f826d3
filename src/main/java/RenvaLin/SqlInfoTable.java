package RenvaLin;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * sys_sqlinfo: what the SQL of the driver supports, as NAME and VALUE pairs,
 * from the capabilities of the provider and the rules of the SQL reader.
 */
class SqlInfoTable extends AbstractSysTable {
  public SqlInfoTable() {
    super("sys_sqlinfo");
  }

  @Override
  public void initColumns() throws Exception {
    columnOffset = 2;
    columnDefs = new ColumnBuilder[0];
    columns = new ColumnInfo[columnOffset + columnDefs.length];
    columns[0] = createColumn(0, "NAME", 255);
    columns[1] = createColumn(1, "VALUE", 2000);
    super.initColumns();
  }

  @Override
  public List<AttributeReader> execute(ResultSource source, AbstractBlockState state, FieldSpec spec) throws Exception {
    ReferenceResult filter = resolveReference(state, "NAME", spec);
    CapabilityMap caps = DriverConfig.properties;
    StringBuilder operators = new StringBuilder();
    for (CompareOperator op : CompareOperator.values()) {
      operators.append(op.getSymbol()).append(',');
    }
    operators.append("AND,OR");
    String[] keys = caps.getValues(Capability.KeyProperties);
    String[][] info = {
        { "IDENTIFIER_QUOTE_OPEN_CHAR", "[" },
        { "IDENTIFIER_QUOTE_CLOSE_CHAR", "]" },
        { "SUPPORTED_OPERATORS", operators.toString() },
        { "KEY_PROPERTIES", keys == null ? null : StringUtil.join(",", keys) },
        { "SUPPORTS_BATCH_OPERATIONS", String.valueOf(caps.getBoolean(Capability.IsBulkModeSupport, false)) },
        { "SUPPORTS_MULTIPLE_CATALOGS", String.valueOf(caps.getBoolean(Capability.SupportsMultipleCatalogs, false)) },
        { "SUPPORTS_MULTIPLE_SCHEMAS", String.valueOf(caps.getBoolean(Capability.SupportsMultipleSchemas, false)) } };
    List<AttributeReader> rows = new ArrayList<AttributeReader>();
    for (String[] pair : info) {
      if (!accepts(filter, pair[0])) {
        continue;
      }
      Vector row = new Vector(columns.length);
      row.setSize(columns.length);
      row.set(0, pair[0]);
      row.set(1, pair[1]);
      rows.add(toRow(row));
    }
    return rows;
  }
}
