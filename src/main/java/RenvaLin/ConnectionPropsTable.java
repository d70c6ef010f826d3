package RenvaLin;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * sys_connection_props: the connection properties of the driver, from the
 * property catalogue (19 fields a property), with the values set on this
 * connection. Values of sensitive properties are not shown.
 */
class ConnectionPropsTable extends AbstractSysTable {
  static final int FIELDS = 19;

  public ConnectionPropsTable() {
    super("sys_connection_props");
  }

  @Override
  public void initColumns() throws Exception {
    columnOffset = 13;
    columnDefs = new ColumnBuilder[0];
    columns = new ColumnInfo[columnOffset + columnDefs.length];
    columns[0] = createColumn(0, "Name", 255);
    columns[1] = createColumn(1, "ShortDescription", 2000);
    columns[2] = createColumn(2, "Type", 50);
    columns[3] = createColumn(3, "Default", 2000);
    columns[4] = createColumn(4, "Values", 2000);
    columns[5] = createColumn(5, "Value", 2000);
    columns[6] = createBooleanColumn(6, "Required");
    columns[7] = createColumn(7, "Category", 255);
    columns[8] = createColumn(8, "Sensitivity", 50);
    columns[9] = createColumn(9, "PropertyName", 255);
    columns[10] = createIntColumn(10, "Ordinal");
    columns[11] = createColumn(11, "Hierarchy", 2000);
    columns[12] = createBooleanColumn(12, "Visible");
    super.initColumns();
  }

  /** Whether the catalogue marks the property sensitive (passwords, keys, tokens). */
  static boolean isSensitive(String name) {
    String[] p = ExcelPropertyCatalog.instance.getNames();
    for (int i = 0; i + FIELDS <= p.length; i += FIELDS) {
      if (p[i].equalsIgnoreCase(name)) {
        return "SENSITIVE".equalsIgnoreCase(p[i + 9]);
      }
    }
    return false;
  }

  @Override
  public List<AttributeReader> execute(ResultSource source, AbstractBlockState state, FieldSpec spec) throws Exception {
    ConnectionBase conn = ((ResultSourceImpl) source).getConnection();
    ReferenceResult name = resolveReference(state, "Name", spec);
    String category = resolveValue(state, "Category", spec);
    List<AttributeReader> rows = new ArrayList<AttributeReader>();
    String[] p = ExcelPropertyCatalog.instance.getNames();
    for (int i = 0; i + FIELDS <= p.length; i += FIELDS) {
      if (!accepts(name, p[i]) || (category != null && !category.equalsIgnoreCase(p[i + 7]))) {
        continue;
      }
      boolean sensitive = "SENSITIVE".equalsIgnoreCase(p[i + 9]);
      Vector row = new Vector(columns.length);
      row.setSize(columns.length);
      row.set(0, p[i]);
      row.set(1, p[i + 5]);
      row.set(2, p[i + 2]);
      row.set(3, p[i + 3]);
      row.set(4, p[i + 4]);
      row.set(5, sensitive ? null : conn.get(p[i]));
      row.set(6, String.valueOf(StringUtil.toBoolean(p[i + 6], false)));
      row.set(7, p[i + 7]);
      row.set(8, p[i + 9]);
      row.set(9, p[i + 15]);
      row.set(10, StringUtil.isEmpty(p[i + 10]) ? null : p[i + 10]);
      row.set(11, p[i + 12]);
      row.set(12, String.valueOf(StringUtil.toBoolean(p[i + 8], false)));
      rows.add(toRow(row));
    }
    return rows;
  }
}
