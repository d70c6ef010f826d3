package RenvaLin;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Builds the rows of a first evaluation stage in memory: the columns, each at its position, and the
 * rows given (a null row is a row of NULLs).
 */
class RowSourceBuilder {
  private final Capabilities runtime;
  private final Object source;
  private ColumnInfo[] columns = new ColumnInfo[0];
  private final List<Object[]> rows = new ArrayList<Object[]>();

  public RowSourceBuilder(Capabilities runtime, Object source) {
    this.runtime = runtime;
    this.source = source;
  }

  /** The columns and the rows: each an Object[] of values, a List of values, or null for NULLs. */
  public RowSourceBuilder withColumns(ColumnInfo[] columns, Vector rows) {
    this.columns = columns == null ? new ColumnInfo[0] : columns;
    if (rows != null) {
      for (Object r : rows) {
        addRow(r);
      }
    }
    return this;
  }

  public RowSourceBuilder addRow(Object row) {
    Object[] values = new Object[columns.length];
    if (row instanceof Object[]) {
      Object[] given = (Object[]) row;
      System.arraycopy(given, 0, values, 0, Math.min(given.length, values.length));
    } else if (row instanceof List) {
      List<?> given = (List<?>) row;
      for (int i = 0; i < values.length && i < given.size(); i++) {
        values[i] = given.get(i);
      }
    }
    rows.add(values);
    return this;
  }

  public EvalRow build() {
    return new DefaultOutcome(source != null ? source : runtime, rows, columns);
  }
}
