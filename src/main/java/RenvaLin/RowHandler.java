package RenvaLin;

import java.util.ArrayList;
import java.util.List;

/**
 * Goes through the rows of a cursor and hands each to process; handleRow, the default handling,
 * keeps the values of the row.
 */
abstract class RowHandler {
  private final List<Object[]> rows = new ArrayList<Object[]>();

  protected abstract void process(EvalRow row) throws Exception;

  /** Hands each row of the cursor to process, then closes it; gives the number of rows. */
  public int run(EvalRow cursor) throws Exception {
    int count = 0;
    try {
      while (cursor.next()) {
        process(cursor);
        count++;
      }
    } finally {
      cursor.close();
    }
    return count;
  }

  /** Keeps the values of the current row. */
  protected void handleRow(EvalRow row) throws Exception {
    Object[] values = new Object[row.getColumnCount()];
    for (int i = 0; i < values.length; i++) {
      values[i] = row.getValue(i);
    }
    rows.add(values);
  }

  /** The rows kept. */
  public List<Object[]> getRows() {
    return rows;
  }
}
