package RenvaLin;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * The base of the table-valued functions: a name, the definition or node it was made from, the
 * call it is evaluated for and the argument nodes (children). Its value for a list of arguments is
 * the table its evaluator builds; the layout is the column a cell of its result has.
 */
abstract class TableFunctionBase implements FunctionDefinition {
  private final String name;
  private final Object definition;
  private FunctionCall queryContext;
  private Context context;
  private final List<ToggleOptions> children = new ArrayList<ToggleOptions>();

  protected TableFunctionBase(String name, Object definition) {
    this.name = name;
    this.definition = definition;
  }

  /** The evaluator of the table for the cells given. */
  protected abstract Evaluator buildEvaluator(CellRowList cells) throws Exception;

  public Object getDefinition() {
    return definition;
  }

  public FunctionCall getQueryContext() {
    return queryContext;
  }

  public void setQueryContext(FunctionCall queryContext) {
    this.queryContext = queryContext;
  }

  public void setContext(Context context) throws Exception {
    this.context = context;
  }

  protected Context getFunctionContext() {
    return context;
  }

  /** The column a cell of the result has when the function has no layout of its own: text. */
  protected ColumnInfo getDefaultLayout(int row) {
    return new ColumnInfo(row, "", "", "", getName() == null ? "" : getName(), Types.VARCHAR, 0, 2000, 0, 0, false,
        false, false, true, true, false, false, null, null, null);
  }

  protected ColumnInfo getLayout(int row, int col) {
    return getDefaultLayout(row);
  }

  public List<ToggleOptions> getChildren() {
    return children;
  }

  /** Replaces an argument node (adds it when oldChild is null). */
  public void replaceChild(ToggleOptions oldChild, ToggleOptions newChild) {
    int i = oldChild == null ? -1 : children.indexOf(oldChild);
    if (i < 0) {
      children.add(newChild);
    } else {
      children.set(i, newChild);
    }
  }

  public boolean hasOnlyValidChildren() {
    for (ToggleOptions child : getChildren()) {
      if (!child.isValid()) {
        return false;
      }
    }
    return true;
  }

  /** The table for the cells. */
  protected Evaluator createTable(CellRowList cells) throws Exception {
    return buildEvaluator(cells);
  }

  /** The table for the cells, formatted for showing. */
  public Evaluator createFormattedExpression(CellRowList cells) throws Exception {
    return createTable(cells);
  }

  /** The table of the arguments' values. */
  @Override
  public Object evaluate(EvalContext2 ctx, Object[] args) throws Exception {
    DataSourceBase cells = new DataSourceBase(getName(), null, context);
    for (int i = 0; args != null && i < args.length; i++) {
      cells.addItem(new ConstantValue2(args[i], ScalarExpression.typeOfValue(args[i]).type, null));
    }
    return createTable(cells);
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public int getMinArgs() {
    return 0;
  }

  @Override
  public int getMaxArgs() {
    return -1;
  }

  /** Table functions are category 2. */
  @Override
  public int getCategory() {
    return 2;
  }

  @Override
  public boolean isVolatile() {
    return false;
  }

  @Override
  public boolean isDeprecated() {
    return false;
  }

  @Override
  public boolean isAggregate() {
    return false;
  }
}
