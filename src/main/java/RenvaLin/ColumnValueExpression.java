package RenvaLin;

import java.util.List;

/**
 * The values of a column of a query's rows (the right of IN or of a comparison with a subquery),
 * worked out over the rows: each row whose column matches gives its result (evaluateRow), the results
 * merged. The operator, the column's name, the expression compared and whether it is an aggregate
 * say what it stands for; getRows gives the values as literal rows of a statement.
 */
abstract class ColumnValueExpression extends EvaluatedExpression {
  private final CompareOperator op;
  private final String columnName;
  private final QueryExpression expr;
  private final boolean aggregateExpression;
  private final FormulaEvaluationContext formulas;
  private final Context context;
  private Evaluator result;

  protected ColumnValueExpression(CompareOperator op, String columnName, QueryExpression expr, boolean aggregateExpression,
      FormulaEvaluationContext formulas, Context context) {
    this.op = op;
    this.columnName = columnName;
    this.expr = expr;
    this.aggregateExpression = aggregateExpression;
    this.formulas = formulas;
    this.context = context;
  }

  protected abstract EvaluatedExpression createCopy(CompareOperator op, String columnName, QueryExpression expr,
      boolean aggregateExpression, FormulaEvaluationContext formulas, Context cx);

  protected abstract boolean matchesColumn(EvalRow row) throws Exception;

  protected abstract Evaluator evaluateRow(EvalRow row) throws Exception;

  protected abstract String describe() throws Exception;

  protected abstract List<List<Expression2>> getRows() throws Exception;

  @Override
  public EvaluatedExpression copy() {
    return createCopy(op, columnName, expr, aggregateExpression, formulas, context);
  }

  @Override
  public Evaluator evaluate(EvalRow rows) throws Exception {
    while (rows.next()) {
      if (!matchesColumn(rows)) {
        continue;
      }
      Evaluator r = evaluateRow(rows);
      if (result instanceof EvaluatorMap && r instanceof EvaluatorMap) {
        ((EvaluatorMap) result).putAll((EvaluatorMap) r);
      } else if (result == null) {
        result = r;
      }
    }
    return result;
  }

  public Evaluator getResult() {
    return result;
  }

  public Context getContext() {
    return context;
  }

  public CompareOperator getOperator() {
    return op;
  }

  public String getColumnName() {
    return columnName;
  }

  public QueryExpression getExpression() {
    return expr;
  }

  public boolean isAggregateExpression() {
    return aggregateExpression;
  }

  public FormulaEvaluationContext getFormulas() {
    return formulas;
  }
}
