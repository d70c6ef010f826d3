package RenvaLin;

import java.util.ArrayList;

/**
 * A table-valued function called in a statement: the list of its arguments, read when it is set up
 * for a context (initialize), the columns of its table (readRows) and the rows for the cells of the
 * row it is applied to (executeQuery), a cell of which getColumn reads.
 */
abstract class TableFunction extends ArrayList<FunctionArgument> {
  private final String name;
  private final FunctionArgument descriptor;

  protected TableFunction(String name, FunctionArgument descriptor) {
    this.name = name;
    this.descriptor = descriptor;
  }

  public String getName() {
    return name;
  }

  public FunctionArgument getDescriptor() {
    return descriptor;
  }

  protected abstract void initialize(Context context) throws Exception;

  protected abstract ColumnInfo[] readRows() throws Exception;

  protected abstract EvalRow executeQuery(CellRowList cellRowList) throws Exception;

  protected abstract Evaluator getColumn(EvalRow rs, int index) throws Exception;

  /** The values of the arguments, in order (a name argument gives its name). */
  protected ResultRowList evaluateArguments(Context context) throws Exception {
    KeyRow values = new KeyRow();
    for (FunctionArgument a : this) {
      values.addRow(a);
    }
    return values;
  }

  /** Sets the function up for the context and gives its columns. */
  public ColumnInfo[] open(Context context) throws Exception {
    initialize(context);
    return readRows();
  }

  /** The rows of the function for the cells of the row it is applied to (null: none). */
  public EvalRow execute(CellRowList cells) throws Exception {
    return executeQuery(cells);
  }
}
