/*
 * Base for table functions whose layout, evaluator and formatter come from subclass hooks.
 * setContext stores the context and builds the compiled layout, which getLayout then serves in
 * place of the per-row default. createTable and createFormattedExpression hand the cells straight
 * to the evaluator and formatter builders. Children live in a lazily created list that
 * replaceChild edits in place.
 */
package RenvaLin;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractContainer extends AbstractTableFunction {

  private List<ToggleOptions> children;
  private ColumnInfo compiled;
  private Context context;

  AbstractContainer(FunctionCall queryContext, String name, TableNode node) {
    super(name, node);
    setQueryContext(queryContext);
  }

  protected abstract ColumnInfo buildLayout(Context context) throws Exception;

  protected abstract Evaluator buildEvaluator(CellRowList cells) throws Exception;

  protected abstract Evaluator buildFormatter(CellRowList cells) throws Exception;

  protected Context getContext() {
    return context;
  }

  @Override
  protected ColumnInfo getLayout(int row, int col) {
    // Until setContext has run, or if buildLayout returned null, each row falls back to its
    // default layout, and the column is ignored.
    return (compiled != null) ? compiled : getDefaultLayout(row);
  }

  @Override
  public void replaceChild(ToggleOptions oldChild, ToggleOptions newChild) {
    List<ToggleOptions> list = getChildren();
    // A null old child means append, so the same call both adds and swaps children.
    if (oldChild == null) {
      list.add(newChild);
      return;
    }

    for (int i = 0; i < list.size(); i++) {
      // The match is by identity and only the first hit is replaced; if oldChild is absent the
      // list is left unchanged.
      if (list.get(i) == oldChild) {
        list.set(i, newChild);
        break;
      }
    }
  }

  @Override
  public List<ToggleOptions> getChildren() {
    if (this.children == null) {
      this.children = new ArrayList<ToggleOptions>();
    }
    return this.children;
  }

  @Override
  public boolean hasOnlyValidChildren() {
    for (TableNode child : getChildren()) {
      if (!child.isValid()) {
        return false;
      }
    }
    return true;
  }

  @Override
  public void setContext(Context context) throws Exception {
    this.context = context;
    this.compiled = buildLayout(context);
  }

  @Override
  protected Evaluator createTable(CellRowList cells) throws Exception {
    return buildEvaluator(cells);
  }

  @Override
  public Evaluator createFormattedExpression(CellRowList cells) throws Exception {
    return buildFormatter(cells);
  }
}
