package RenvaLin;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * sys_syncstatus: for each table the connection has synchronized (cached or
 * replicated), the status of its last synchronization, as the synchronizing
 * layer records it (record).
 */
class SyncStatusTable extends AbstractSysTable {
  private static final Hashtable<String, Hashtable<String, String[]>> status = new Hashtable<String, Hashtable<String, String[]>>();

  public SyncStatusTable() {
    super("sys_syncstatus");
  }

  /** Records the outcome of a synchronization of the table on the connection (by its user connection id). */
  public static void record(String connectionId, String tableName, String result, String message) {
    synchronized (status) {
      Hashtable<String, String[]> tables = status.get(connectionId);
      if (tables == null) {
        tables = new Hashtable<String, String[]>();
        status.put(connectionId, tables);
      }
      tables.put(tableName.toLowerCase(), new String[] { tableName, result,
          new Timestamp(System.currentTimeMillis()).toString(), message });
    }
  }

  @Override
  public void initColumns() throws Exception {
    columnOffset = 4;
    columnDefs = new ColumnBuilder[0];
    columns = new ColumnInfo[columnOffset + columnDefs.length];
    columns[0] = createColumn(0, "TableName", 512);
    columns[1] = createColumn(1, "Status", 50);
    columns[2] = createTimestampColumn(2, "LastSyncTime");
    columns[3] = createColumn(3, "Message", 2000);
    super.initColumns();
  }

  @Override
  public List<AttributeReader> execute(ResultSource source, AbstractBlockState state, FieldSpec spec) throws Exception {
    String id = ((ResultSourceImpl) source).getConnection().getUserConnectionId();
    ReferenceResult tableName = resolveReference(state, "TableName", spec);
    List<AttributeReader> rows = new ArrayList<AttributeReader>();
    String[][] list;
    synchronized (status) {
      Hashtable<String, String[]> tables = status.get(id);
      list = tables == null ? new String[0][] : tables.values().toArray(new String[0][]);
    }
    for (String[] s : list) {
      if (!accepts(tableName, s[0])) {
        continue;
      }
      Vector row = new Vector(columns.length);
      row.setSize(columns.length);
      for (int i = 0; i < s.length; i++) {
        row.set(i, s[i]);
      }
      rows.add(toRow(row));
    }
    return rows;
  }
}
