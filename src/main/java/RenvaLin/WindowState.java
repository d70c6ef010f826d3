package RenvaLin;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * The rows a window of a window function holds so far; as a value, the list of them. A cleared
 * window holds none and is not reached back into.
 */
class WindowState implements Window, Evaluator {
  private final List<Object> rows = new ArrayList<Object>();
  private boolean cleared;

  public void addRow(Object row) {
    rows.add(row);
  }

  public List<Object> getRows() {
    return rows;
  }

  public void clear() {
    rows.clear();
    cleared = true;
  }

  public boolean isCleared() {
    return cleared;
  }

  @Override
  public int depth() {
    return 1;
  }

  @Override
  public Window getWindow(int index) {
    return index == 0 ? this : null;
  }

  @Override
  public Object getValue() {
    return rows;
  }

  @Override
  public int getType() {
    return Types.OTHER;
  }

  @Override
  public boolean isNull() {
    return rows.isEmpty();
  }

  @Override
  public int compare(Evaluator other, Context context) {
    return Integer.compare(rows.size(), other instanceof WindowState ? ((WindowState) other).rows.size() : 0);
  }
}
