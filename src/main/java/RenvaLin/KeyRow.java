package RenvaLin;

import java.sql.Types;
import java.util.ArrayList;

/**
 * A row of values as a key (a group key, a distinct row): it sorts against another row value by
 * value, the first difference deciding. The flag marks a key already handled (withFlag).
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
class KeyRow extends ArrayList implements Chainable {
  private boolean sorted;

  public KeyRow() {
  }

  /** A row of the values, each of the SQL type given (Types.OTHER where not known). */
  public KeyRow(Object[] values, int[] types) {
    for (int i = 0; i < values.length; i++) {
      add(new ConstantValue2(values[i], types == null ? Types.OTHER : types[i], null));
    }
  }

  @Override
  public int getCount() {
    return size();
  }

  @Override
  public Evaluator getRow(int i) {
    return (Evaluator) super.get(i);
  }

  @Override
  public void addRow(Evaluator row) {
    add(row);
  }

  /** Adds the values of this row that the target does not hold yet; gives the number added. */
  @Override
  public int mergeInto(ResultRowList target, Context context) {
    int added = 0;
    for (int k = 0; k < size(); k++) {
      Evaluator e = getRow(k);
      boolean found = false;
      for (int i = 0; i < target.getCount() && !found; i++) {
        found = context.compare(target.getRow(i), e) == 0;
      }
      if (!found) {
        target.addRow(e);
        added++;
      }
    }
    return added;
  }

  private boolean flag;

  /** Sets the flag of the key; gives the key. */
  @Override
  public Chainable withFlag(boolean value) {
    flag = value;
    return this;
  }

  public boolean getFlag() {
    return flag;
  }

  @Override
  public void setSorted(boolean sortFlag) {
    sorted = sortFlag;
  }

  public boolean isSorted() {
    return sorted;
  }

  @Override
  public Object getValue() {
    Object[] values = new Object[size()];
    for (int i = 0; i < values.length; i++) {
      values[i] = getRow(i).getValue();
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
  public int compare(Evaluator other, Context context) {
    if (!(other instanceof ResultRowList)) {
      return context.compare(this, other);
    }
    ResultRowList o = (ResultRowList) other;
    int n = Math.min(getCount(), o.getCount());
    for (int i = 0; i < n; i++) {
      int c = context.compare(getRow(i), o.getRow(i));
      if (c != 0) {
        return c;
      }
    }
    return getCount() - o.getCount();
  }
}
