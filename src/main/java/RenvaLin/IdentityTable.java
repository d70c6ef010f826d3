package RenvaLin;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * sys_identity: the row ids (RowId) that the last INSERT, UPDATE or DELETE of
 * this connection touched, from the LastResultInfo rows of its result store.
 */
class IdentityTable extends AbstractSysTable {
  public IdentityTable() {
    super("sys_identity");
  }

  @Override
  public void initColumns() throws Exception {
    columnOffset = 4;
    columnDefs = new ColumnBuilder[0];
    columns = new ColumnInfo[columnOffset + columnDefs.length];
    columns[0] = createColumn(0, "Id", 255);
    columns[1] = createIntColumn(1, "Batch");
    columns[2] = createBooleanColumn(2, "Success");
    columns[3] = createColumn(3, "Message", 2000);
    super.initColumns();
  }

  @Override
  public List<AttributeReader> execute(ResultSource source, AbstractBlockState state, FieldSpec spec) throws Exception {
    ConnectionBase conn = ((ResultSourceImpl) source).getConnection();
    List<AttributeReader> last = conn.getResultStore().getRows("LastResultInfo");
    List<AttributeReader> rows = new ArrayList<AttributeReader>();
    for (int i = 0; i < last.size(); i++) {
      AttributeReader info = last.get(i);
      Vector row = new Vector(columns.length);
      row.setSize(columns.length);
      row.set(0, info.get("RowId"));
      row.set(1, String.valueOf(i + 1));
      row.set(2, info.get("Success"));
      row.set(3, info.get("ErrorMessage"));
      rows.add(toRow(row));
    }
    return rows;
  }
}
