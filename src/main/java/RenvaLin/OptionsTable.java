package RenvaLin;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * sys_options: the options set on this connection (from the URL and the
 * Properties given to the driver), without the internal settings (_name) and
 * without the values of sensitive properties.
 */
class OptionsTable extends AbstractSysTable {
  public OptionsTable() {
    super("sys_options");
  }

  @Override
  public void initColumns() throws Exception {
    columnOffset = 2;
    columnDefs = new ColumnBuilder[0];
    columns = new ColumnInfo[columnOffset + columnDefs.length];
    columns[0] = createColumn(0, "Name", 255);
    columns[1] = createColumn(1, "Value", 2000);
    super.initColumns();
  }

  @Override
  public List<AttributeReader> execute(ResultSource source, AbstractBlockState state, FieldSpec spec) throws Exception {
    ConnectionBase conn = ((ResultSourceImpl) source).getConnection();
    ReferenceResult filter = resolveReference(state, "Name", spec);
    List<AttributeReader> rows = new ArrayList<AttributeReader>();
    String[] names = conn.getNames();
    java.util.Arrays.sort(names, String.CASE_INSENSITIVE_ORDER);
    for (String name : names) {
      if (name.startsWith("_") || !accepts(filter, name)) {
        continue;
      }
      Vector row = new Vector(columns.length);
      row.setSize(columns.length);
      row.set(0, name);
      row.set(1, ConnectionPropsTable.isSensitive(name) ? null : conn.get(name));
      rows.add(toRow(row));
    }
    return rows;
  }
}
