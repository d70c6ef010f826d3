package RenvaLin;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * A function over lists of values (nodes): the list it holds and its arguments, whose values it
 * adds to a target list when evaluated, each value the filter keeps (filter gives 0) and that the
 * target does not hold yet.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
abstract class NodeListFunction extends ArrayList implements ResultRowList {
  private final boolean nested;
  private final String name;
  private final Evaluator input;
  private final Context context;
  private final Object options;
  private final List<Evaluator> arguments = new ArrayList<Evaluator>();
  private boolean sorted;

  protected NodeListFunction(boolean nested, String name, Evaluator input, Context context, Object options) {
    this.nested = nested;
    this.name = name;
    this.input = input;
    this.context = context;
    this.options = options;
  }

  /** 0 when the value is kept, else the reason it is not. */
  protected abstract int filter(Evaluator n);

  public boolean isNested() {
    return nested;
  }

  public String getName() {
    return name;
  }

  public void addArgument(Evaluator expr) {
    arguments.add(expr);
  }

  public List<Evaluator> getArguments() {
    return arguments;
  }

  /** Adds the values of the list, of the input and of the arguments to the target; gives the number added. */
  public int evaluate(Evaluator n, Context context) {
    ResultRowList target = (ResultRowList) n;
    Context c = context != null ? context : this.context;
    int added = 0;
    List<Evaluator> all = new ArrayList<Evaluator>();
    for (Object o : this) {
      all.add((Evaluator) o);
    }
    if (input != null) {
      all.add(input);
    }
    all.addAll(arguments);
    for (Evaluator e : all) {
      if (e instanceof NodeListFunction) {
        added += ((NodeListFunction) e).evaluate(target, c);
        continue;
      }
      if (filter(e) != 0) {
        continue;
      }
      boolean found = false;
      for (int i = 0; i < target.getCount() && !found; i++) {
        found = c.compare(target.getRow(i), e) == 0;
      }
      if (!found) {
        target.addRow(e);
        added++;
      }
    }
    return added;
  }

  @Override
  public int mergeInto(ResultRowList target, Context context) {
    return evaluate(target, context);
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

  @Override
  public void setSorted(boolean sortFlag) {
    sorted = sortFlag;
  }

  public boolean isSorted() {
    return sorted;
  }

  public Object getOptions() {
    return options;
  }

  @Override
  public Object getValue() {
    return toArray();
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
    return Integer.compare(getCount(), other instanceof ResultRowList ? ((ResultRowList) other).getCount() : 1);
  }
}
