package RenvaLin;

import java.sql.Types;
import java.util.LinkedHashMap;

/**
 * The distinct rows of values a column value expression collected, each with the number of times
 * it came (in the order the rows came); as a value, the number of rows.
 */
class EvaluatorMap extends LinkedHashMap<Evaluator, Integer> implements Evaluator {
  private final Context context;

  public EvaluatorMap(Context context) {
    this.context = context;
  }

  /** Adds the values of the current row of the cursor. */
  public void add(EvalRow row, Context ctx) throws Exception {
    ColumnInfo[] columns = row.getColumns();
    EvaluatorRow values = new EvaluatorRow();
    for (int i = 0; i < columns.length; i++) {
      values.add(new ConstantValue2(row.getValue(i), columns[i].getType(), null));
    }
    Integer n = get(values);
    put(values, Integer.valueOf(n == null ? 1 : n.intValue() + 1));
  }

  @Override
  public Object getValue() {
    return Integer.valueOf(size());
  }

  @Override
  public int getType() {
    return Types.INTEGER;
  }

  @Override
  public boolean isNull() {
    return isEmpty();
  }

  @Override
  public int compare(Evaluator other, Context ctx) {
    return (ctx != null ? ctx : context).compare(this, other);
  }
}
