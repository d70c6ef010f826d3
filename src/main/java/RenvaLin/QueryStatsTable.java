package RenvaLin;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * sys_querystats: the statements run on this connection, as the statement
 * layer records them (record), with the rows they affected or returned and
 * how long they ran. The last LIMIT statements of a connection are kept.
 */
class QueryStatsTable extends AbstractSysTable {
  static final int LIMIT = 100;
  private static final Hashtable<String, Vector<String[]>> stats = new Hashtable<String, Vector<String[]>>();

  public QueryStatsTable() {
    super("sys_querystats");
  }

  /** Records a statement run on the connection (by its user connection id). */
  public static void record(String connectionId, String queryId, String query, int rows, long milliseconds) {
    synchronized (stats) {
      Vector<String[]> list = stats.get(connectionId);
      if (list == null) {
        list = new Vector<String[]>();
        stats.put(connectionId, list);
      }
      list.add(new String[] { queryId, query, String.valueOf(rows), String.valueOf(milliseconds) });
      while (list.size() > LIMIT) {
        list.remove(0);
      }
    }
  }

  /** Forgets the statements of a connection (when it closes). */
  public static void clear(String connectionId) {
    stats.remove(connectionId);
  }

  @Override
  public void initColumns() throws Exception {
    columnOffset = 4;
    columnDefs = new ColumnBuilder[0];
    columns = new ColumnInfo[columnOffset + columnDefs.length];
    columns[0] = createColumn(0, "QueryId", 255);
    columns[1] = createColumn(1, "Query", 20000);
    columns[2] = createIntColumn(2, "Rows");
    columns[3] = createBigIntColumn(3, "Runtime");
    super.initColumns();
  }

  @Override
  public List<AttributeReader> execute(ResultSource source, AbstractBlockState state, FieldSpec spec) throws Exception {
    String id = ((ResultSourceImpl) source).getConnection().getUserConnectionId();
    List<AttributeReader> rows = new ArrayList<AttributeReader>();
    String[][] list;
    synchronized (stats) {
      Vector<String[]> v = stats.get(id);
      list = v == null ? new String[0][] : v.toArray(new String[0][]);
    }
    for (String[] s : list) {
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
