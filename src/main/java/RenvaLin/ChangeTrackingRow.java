package RenvaLin;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a change query: deleted rows (_cdatasync_active false) are left out unless
 * withDeleted, and the _cdatasync_operation column is shown only with withOperation.
 */
public class ChangeTrackingRow implements EvalRow {
  private final EvalRow base;
  private final boolean withOperation;
  private final boolean withDeleted;
  private int[] map;
  private ColumnInfo[] columns;
  private int active = -1;

  public ChangeTrackingRow(EvalRow base, boolean withOperation, boolean withDeleted) {
    this.base = base;
    this.withOperation = withOperation;
    this.withDeleted = withDeleted;
  }

  private void init() throws Exception {
    if (map != null) {
      return;
    }
    ColumnInfo[] all = base.getColumns();
    List<Integer> kept = new ArrayList<Integer>();
    for (int i = 0; i < all.length; i++) {
      String name = all[i].getName();
      if ("_cdatasync_active".equalsIgnoreCase(name)) {
        active = i;
      }
      if (!withOperation && "_cdatasync_operation".equalsIgnoreCase(name)) {
        continue;
      }
      kept.add(i);
    }
    map = new int[kept.size()];
    columns = new ColumnInfo[map.length];
    for (int i = 0; i < map.length; i++) {
      map[i] = kept.get(i);
      columns[i] = all[map[i]];
    }
  }

  @Override
  public boolean next() throws Exception {
    init();
    while (base.next()) {
      if (withDeleted || active < 0 || isTrue(base.getValue(active))) {
        return true;
      }
    }
    return false;
  }

  private static boolean isTrue(Object v) {
    if (v instanceof Boolean) {
      return (Boolean) v;
    }
    if (v instanceof Number) {
      return ((Number) v).intValue() != 0;
    }
    return v != null && StringUtil.toBoolean(v.toString(), false);
  }

  @Override
  public Object getValue(int index) throws Exception {
    init();
    return base.getValue(map[index]);
  }

  @Override
  public ColumnInfo[] getColumns() throws Exception {
    init();
    return columns;
  }

  @Override
  public void close() throws Exception {
    base.close();
  }
}
