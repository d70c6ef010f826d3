package RenvaLin;

import java.util.ArrayList;
import java.util.List;

/**
 * Replaces an OR of equalities of one expression with values (a = 1 OR a = 2 OR a = 3) by the IN
 * list of the values (a IN (1, 2, 3)), in every condition of the statement.
 */
final class OrToInClauseTransform extends AbstractSheetProcessor {
  public OrToInClauseTransform(Context2 context, List<Exception> errors) {
    super(NormalizationOption.ReplaceOrLogicalOperatorWithInClause, context, errors);
  }

  @Override
  protected boolean accepts(Node node) {
    return isValidTable(node);
  }

  @Override
  protected void handle(Node node) {
    try {
      new ExpressionVisitor() {
        @Override
        protected Expression2 visitExpression(Expression2 e) throws Exception {
          Expression2 r = e instanceof LogicalExpr ? toIn((LogicalExpr) e) : e;
          return r != e ? r : super.visitExpression(e);
        }
      }.rewrite(new ArgumentList(node));
    } catch (Exception e) {
      errors.add(e);
    }
  }

  static Expression2 toIn(LogicalExpr or) {
    if (or.getOperator() != LogicalOperator.Or) {
      return or;
    }
    List<Expression2> parts = new ArrayList<Expression2>();
    collect(or, parts);
    Expression2 subject = null;
    List<Expression2> values = new ArrayList<Expression2>();
    for (Expression2 p : parts) {
      if (!(p instanceof ComparisonExpr) || ((ComparisonExpr) p).getOperator() != CompareOperator.EQUAL) {
        return or;
      }
      ComparisonExpr c = (ComparisonExpr) p;
      Expression2 value = c.getRight();
      Expression2 left = c.getLeft();
      if (!(value instanceof FormulaValue2) && left instanceof FormulaValue2) {
        value = c.getLeft();
        left = c.getRight();
      }
      if (!(value instanceof FormulaValue2) || left instanceof FormulaValue2 || ExpressionUtils.hasSubquery(left)) {
        return or;
      }
      if (subject == null) {
        subject = left;
      } else if (!String.valueOf(subject).equalsIgnoreCase(String.valueOf(left))) {
        return or;
      }
      values.add(value);
    }
    return new ComparisonExpr(subject, CompareOperator.IN, new ListExpression(values.toArray(new Expression2[0])));
  }

  private static void collect(Expression2 e, List<Expression2> out) {
    if (e instanceof LogicalExpr && ((LogicalExpr) e).getOperator() == LogicalOperator.Or) {
      collect(((LogicalExpr) e).getLeft(), out);
      collect(((LogicalExpr) e).getRight(), out);
    } else {
      out.add(e);
    }
  }
}
