package RenvaLin;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/** Builds rows held in memory from lists of values (the rows a bulk copy sends at a time). */
class DataTableBuilder {
  private ColumnInfo[] columns;
  private final List<Object[]> rows = new ArrayList<Object[]>();

  /** A builder of rows of the connection (their values kept as given); columns null: given with addRows. */
  public DataTableBuilder(Capabilities capabilities, ColumnInfo[] columns) {
    this.columns = columns;
  }

  /** Adds the rows (each a list of values in the order of the columns) with their columns. */
  @SuppressWarnings("rawtypes")
  public DataTableBuilder addRows(ColumnInfo[] columns, Vector<Vector> values) {
    this.columns = columns;
    for (Vector row : values) {
      rows.add(row.toArray());
    }
    return this;
  }

  public EvalRow build() {
    return new CacheStore.Rows(columns == null ? new ColumnInfo[0] : columns, new ArrayList<Object[]>(rows));
  }
}
