package RenvaLin;

import java.sql.Types;
import java.util.ArrayList;

/**
 * The values of one row as a value (a row of a subquery's result): it sorts against another row
 * value by value, the first difference deciding.
 */
class EvaluatorRow extends ArrayList<Evaluator> implements Evaluator {
  @Override
  public Object getValue() {
    Object[] values = new Object[size()];
    for (int i = 0; i < values.length; i++) {
      values[i] = get(i).getValue();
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
    if (!(other instanceof EvaluatorRow)) {
      return context.compare(this, other);
    }
    EvaluatorRow o = (EvaluatorRow) other;
    for (int i = 0; i < Math.min(size(), o.size()); i++) {
      int c = context.compare(get(i), o.get(i));
      if (c != 0) {
        return c;
      }
    }
    return size() - o.size();
  }
}
