package RenvaLin;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * A function computed over windows of the rows of a query (HoppingWindow): the call, its name and
 * its implementor. Bound to a context, its arguments become options (getParameters); each row is
 * added to the current window (nextWindow gives the window the row went to) and the implementor
 * computes the value of a window; finish ends the last.
 */
abstract class WindowFunction {
  private final FunctionCall call;
  private final String name;
  private final FunctionImplementor implementor;
  private final List<ToggleOptions> parameters = new ArrayList<ToggleOptions>();
  private Context context;

  protected WindowFunction(FunctionCall call, String name, FunctionImplementor implementor) {
    this.call = call;
    this.name = name;
    this.implementor = implementor;
  }

  protected abstract Evaluator nextWindow(List<Evaluator> children, Object data) throws Exception;

  protected abstract Evaluator finish(List<Evaluator> children) throws Exception;

  /** Binds the function to the context: its arguments become its parameters; gives its column. */
  protected ColumnInfo bind(Context ctx) throws Exception {
    this.context = ctx;
    parameters.clear();
    for (Expression2 a : call.getArguments()) {
      parameters.add(OptionValue.of(a));
    }
    return new ColumnInfo(-1, "", "", "", call.getAlias(), Types.OTHER, 0, 0, 0, 0, false, false, false, true, true,
        false, false, null, null, null);
  }

  public List<ToggleOptions> getParameters() {
    return parameters;
  }

  public String getFunctionName() {
    return name;
  }

  public Context getContext() {
    return context;
  }

  /** Adds a row: the window it went to, and the value the implementor gives for that window. */
  public Evaluator add(List<Evaluator> children, Object data) throws Exception {
    Evaluator window = nextWindow(children, data);
    if (window instanceof WindowState) {
      ((WindowState) window).addRow(data);
    }
    return implementor == null || !(window instanceof Window) ? window : implementor.apply((Window) window, children);
  }

  /** Ends the rows: the value of the last window, or null. */
  public Evaluator end(List<Evaluator> children) throws Exception {
    return finish(children);
  }
}
