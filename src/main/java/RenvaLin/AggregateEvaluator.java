package RenvaLin;

import java.util.ArrayList;
import java.util.List;

/**
 * An aggregate of a query over the rows of a group: the call, the evaluator of its argument, and
 * the state it keeps for a group (createState). evaluate gives the result for the rows of a group.
 */
abstract class AggregateEvaluator {
  private final FunctionCall call;
  private final NodeEvaluator evaluator;

  protected AggregateEvaluator(FunctionCall call, NodeEvaluator evaluator) {
    this.call = call;
    this.evaluator = evaluator;
  }

  protected abstract EvaluatorState createState(ToggleOptions header, Context ctx) throws Exception;

  public FunctionCall getCall() {
    return call;
  }

  /** The result for the rows of a group: the node each row's argument was accumulated into. */
  public Item evaluate(CellRowList rows, ToggleOptions header, Context ctx) throws Exception {
    EvaluatorState state = createState(header, ctx);
    OutputNode node = state.createNode(rows, rows.size(), false);
    List<Item> args = new ArrayList<Item>();
    Item current = node;
    for (int i = 0; i < rows.size(); i++) {
      Item arg = evaluator.evaluate(rows, i);
      args.add(arg);
      current = state.accumulate(current instanceof OutputNode ? (OutputNode) current : node, arg, args, i,
          i == rows.size() - 1, 0);
    }
    return current;
  }
}
