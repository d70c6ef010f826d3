package RenvaLin;

import java.util.ArrayList;
import java.util.List;

/**
 * A column of a query the engine computes over the rows of a group (a call of the select list, the
 * row number): the call, the label its values go under, the node it belongs to, and its expression
 * and value nodes. Its value for a group is the evaluator evaluatorFor gives for the values of its
 * nodes, or defaultEvaluator's when the call gives no option.
 */
abstract class ComputedColumn implements QueryNode {
  private final FunctionCall call;
  private final String label;
  private final QueryNode source;
  private NodeExpression expression;
  private ValueNode value;
  private ColumnInfo info;

  protected ComputedColumn(FunctionCall call, String label, QueryNode source) {
    this.call = call;
    this.label = label;
    this.source = source;
  }

  protected abstract ColumnInfo createColumnInfo(EvaluationContext context) throws Exception;

  protected abstract Evaluator evaluatorFor(List<Evaluator> params, Object o) throws Exception;

  protected abstract Evaluator defaultEvaluator(List<Evaluator> params) throws Exception;

  public void setExpressions(NodeExpression expression, ValueNode value) {
    this.expression = expression;
    this.value = value;
  }

  public FunctionCall getCall() {
    return call;
  }

  @Override
  public String getLabel() {
    return label;
  }

  @Override
  public QueryNode getSource() {
    return source;
  }

  /** The table the column's values are known by: that of the node it belongs to, else none. */
  public String getTable() {
    return source == null ? "" : source.getLabel();
  }

  /** Numbers the rows the column is computed for (columns that number rows keep it). */
  public void setRowNumber(int rn) {
  }

  public int getRowNumber() {
    return -1;
  }

  /** The column's metadata, made once. */
  public ColumnInfo getColumnInfo(EvaluationContext context) throws Exception {
    if (info == null) {
      if (value != null) {
        value.bind(context);
      }
      info = createColumnInfo(context);
    }
    return info;
  }

  /** The value of the column for the rows of a group. */
  public Evaluator evaluate(CellRowList rows, Object option) throws Exception {
    List<Evaluator> params = new ArrayList<Evaluator>();
    if (value != null) {
      params.add(value.evaluate(rows));
    }
    if (expression != null) {
      params.add(expression.evaluate(rows));
    }
    return option == null ? defaultEvaluator(params) : evaluatorFor(params, option);
  }
}
