/*
 * Boolean comparison node that compares the left operand through the context's comparer, either
 * against one right operand with the given operator or, for IN and NOT_IN, against a list of
 * options tested for equality. One constructor fills right and the other fills options, so exactly
 * one of them is null.
 */
package RenvaLin;

import java.util.List;

final class ComparisonExpression extends Expression {

  private final Expression left;
  private final Expression right;
  private final List<Expression> options;
  private final CompareOperator operator;

  public ComparisonExpression(Expression left, CompareOperator operator, Expression right) {
    this.left = left;
    this.operator = operator;
    this.right = right;
    this.options = null;
  }

  public ComparisonExpression(Expression left, CompareOperator operator, List<Expression> options) {
    this.left = left;
    this.operator = operator;
    this.right = null;
    this.options = options;
  }

  @Override
  public Object evaluate(EvalContext context, EvalRow row) throws Exception {
    Object leftValue = left.evaluate(context, row);
    // Options are evaluated one at a time and the loop stops at the first equal match, so later
    // options are never evaluated. An empty list yields false here and true in the NOT_IN branch.
    if (operator == CompareOperator.IN) {
      for (int i = 0; i < options.size(); i++) {
        if (context.getComparer().compare(leftValue, options.get(i).evaluate(context, row), CompareOperator.EQUAL)) {
          return true;
        }
      }
      return false;
    } else if (operator == CompareOperator.NOT_IN) {
      for (int i = 0; i < options.size(); i++) {
        if (context.getComparer().compare(leftValue, options.get(i).evaluate(context, row), CompareOperator.EQUAL)) {
          return false;
        }
      }
      return true;
    } else {
      Object rightValue = right.evaluate(context, row);
      return context.getComparer().compare(leftValue, rightValue, operator);
    }
  }

  @Override
  public TypeInfo resolveType(EvalContext context) throws Exception {
    // No result type is inferred, whatever the operands are.
    return TypeInfo.UNKNOWN;
  }

  @Override
  public boolean isValid() throws Exception {
    if (!left.isValid())
      return false;
    if (right != null && !right.isValid())
      return false;
    if (options != null) {
      for (int i = 0; i < options.size(); i++) {
        if (!options.get(i).isValid()) {
          return false;
        }
      }
    }
    return true;
  }
}
