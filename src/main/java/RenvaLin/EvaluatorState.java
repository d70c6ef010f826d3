package RenvaLin;

import java.util.List;

/**
 * The state of an aggregate for one group: the header column it was made for, the context, and
 * the node of its result, built row by row (accumulate gives the node the next row goes to).
 */
class EvaluatorState {
  private final ColumnInfo header;
  private final Context context;

  public EvaluatorState(ColumnInfo header, Context context) {
    this.header = header;
    this.context = context;
  }

  public ColumnInfo getColumn() {
    return header;
  }

  public Context getContext() {
    return context;
  }

  /** The node of the result for the row at the position of the rows. */
  public OutputNode createNode(CellRowList row, int pos, boolean done) {
    return new OutputNode(pos, done);
  }

  /** Adds the argument of a row to the node; gives the node the next row goes to. */
  public Item accumulate(OutputNode node, Item arg, List<Item> args, int argN, boolean done, int toggleCount)
      throws Exception {
    node.setValue(arg == null ? null : arg.getValue());
    return node;
  }
}
