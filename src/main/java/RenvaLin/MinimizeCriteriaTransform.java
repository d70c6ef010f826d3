package RenvaLin;

import java.util.ArrayList;
import java.util.List;

/**
 * Minimizes the conditions of WHERE and HAVING: a condition an AND (or an OR) repeats is kept
 * once (a = 1 AND a = 1 is a = 1). Conditions that call RAND or NEWID, whose value changes from call
 * to call, are all kept.
 */
final class MinimizeCriteriaTransform extends QueryTransform {
  public MinimizeCriteriaTransform(Context2 context, List<Exception> errors) {
    super(NormalizationOption.MinimizeCriteria, context, errors);
  }

  @Override
  protected void transform(Formula f) {
    f.setCondition(minimize(f.getCondition()));
    f.setHaving(minimize(f.getHaving()));
  }

  private static ExpressionPart minimize(ExpressionPart e) {
    if (!(e instanceof LogicalExpr)) {
      return e;
    }
    LogicalOperator op = ((LogicalExpr) e).getOperator();
    List<Expression2> parts = new ArrayList<Expression2>();
    collect((Expression2) e, op, parts);
    List<Expression2> kept = new ArrayList<Expression2>();
    List<String> seen = new ArrayList<String>();
    for (Expression2 p : parts) {
      Expression2 m = (Expression2) minimize(p);
      String text = String.valueOf(m);
      if (!seen.contains(text) || isVolatile(m)) {
        seen.add(text);
        kept.add(m);
      }
    }
    if (kept.size() == parts.size() && op == LogicalOperator.And) {
      return e;
    }
    Expression2 r = null;
    for (Expression2 k : kept) {
      r = r == null ? k : new LogicalExpr(r, op, k);
    }
    return r;
  }

  private static void collect(Expression2 e, LogicalOperator op, List<Expression2> out) {
    if (e instanceof LogicalExpr && ((LogicalExpr) e).getOperator() == op) {
      collect(((LogicalExpr) e).getLeft(), op, out);
      collect(((LogicalExpr) e).getRight(), op, out);
    } else {
      out.add(e);
    }
  }

  private static boolean isVolatile(ExpressionPart e) {
    if (e instanceof FunctionCall) {
      String name = ((FunctionCall) e).getName().toUpperCase();
      if (name.startsWith("RAND") || name.equals("NEWID")) {
        return true;
      }
    }
    if (e instanceof SubqueryExpression) {
      return false;
    }
    for (Expression2 child : e.getChildren()) {
      if (child != null && isVolatile(child)) {
        return true;
      }
    }
    return false;
  }
}
