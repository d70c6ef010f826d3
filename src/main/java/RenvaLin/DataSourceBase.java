package RenvaLin;

import java.sql.Types;
import java.util.ArrayList;

/**
 * A source of values of a query (a table or a column it reads) in the context of a statement: its
 * name, the source it belongs to (null at the top), and the values read from it, as a list that
 * nested sources can be appended to. As a value it is the list of its values.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
class DataSourceBase extends ArrayList implements Evaluator, CellRowList {
  private final String name;
  private final DataSourceBase parent;
  private final Context context;
  private int level;
  private int position = -1;

  public DataSourceBase(String name, DataSourceBase parent, Context context) {
    this.name = name;
    this.parent = parent;
    this.context = context;
    this.level = parent == null ? 0 : parent.level + 1;
  }

  public String getName() {
    return name;
  }

  public DataSourceBase getParent() {
    return parent;
  }

  public Context getContext() {
    return context;
  }

  // ---- CellRowList

  /** The number of values, those of appended sources included. */
  @Override
  public int valueCount() {
    return size();
  }

  /** The position of the value read last, -1 before the first. */
  @Override
  public int index() {
    return position;
  }

  @Override
  public Evaluator getItem(int index) {
    position = index;
    return (Evaluator) super.get(index);
  }

  @Override
  public void addItem(Evaluator child) {
    add(child);
  }

  @Override
  public void removeItem(Evaluator evaluator) {
    remove(evaluator);
  }

  @Override
  public CellRowList duplicate() throws Exception {
    DataSourceBase copy = new DataSourceBase(name, parent, context);
    copy.addAll(this);
    copy.level = level;
    return copy;
  }

  @Override
  public void appendAll(CellRowList rs) {
    for (int i = 0; i < rs.getCount(); i++) {
      add(rs.getItem(i));
    }
  }

  @Override
  public int getCount() {
    return size();
  }

  /** The nesting level of the source (0 at the top). */
  @Override
  public void setLevel(int l) {
    level = l;
  }

  public int getLevel() {
    return level;
  }

  // ---- Evaluator

  @Override
  public Object getValue() {
    Object[] values = new Object[size()];
    for (int i = 0; i < values.length; i++) {
      values[i] = ((Evaluator) super.get(i)).getValue();
    }
    return values;
  }

  @Override
  public int getType() {
    return Types.OTHER;
  }

  @Override
  public boolean isNull() {
    return isEmpty();
  }

  @Override
  public int compare(Evaluator other, Context ctx) {
    Context c = ctx != null ? ctx : context;
    if (!(other instanceof CellRowList)) {
      return c.compare(this, other);
    }
    CellRowList o = (CellRowList) other;
    int n = Math.min(getCount(), o.getCount());
    for (int i = 0; i < n; i++) {
      int r = c.compare((Evaluator) super.get(i), o.getItem(i));
      if (r != 0) {
        return r;
      }
    }
    return getCount() - o.getCount();
  }

  @Override
  public String toString() {
    return name;
  }
}
