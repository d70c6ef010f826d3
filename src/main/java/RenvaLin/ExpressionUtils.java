package RenvaLin;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers for the expressions of statements: the conditions an AND joins, the tables an expression
 * names, constants, and the check of unqualified names.
 */
final class ExpressionUtils {
  private ExpressionUtils() {
  }

  /** The conditions the AND of the expression joins (the expression itself when it is no AND). */
  public static List<Expression2> conjuncts(ExpressionPart e) {
    List<Expression2> out = new ArrayList<Expression2>();
    addConjuncts(e, out);
    return out;
  }

  private static void addConjuncts(ExpressionPart e, List<Expression2> out) {
    if (e instanceof LogicalExpr && ((LogicalExpr) e).getOperator() == LogicalOperator.And) {
      addConjuncts(((LogicalExpr) e).getLeft(), out);
      addConjuncts(((LogicalExpr) e).getRight(), out);
    } else if (e instanceof Expression2) {
      out.add((Expression2) e);
    }
  }

  /** The AND of the conditions, or null when there are none. */
  public static Expression2 and(List<Expression2> conditions) {
    Expression2 result = null;
    for (Expression2 c : conditions) {
      result = result == null ? c : new LogicalExpr(result, LogicalOperator.And, c);
    }
    return result;
  }

  /** The table names (qualifiers, lower case) of the columns the expression names, not entering subqueries. */
  public static List<String> qualifiers(ExpressionPart e) {
    List<String> out = new ArrayList<String>();
    addQualifiers(e, out);
    return out;
  }

  private static void addQualifiers(ExpressionPart e, List<String> out) {
    if (e == null || e instanceof SubqueryExpression) {
      return;
    }
    if (e instanceof ColumnDef) {
      QualifiedName t = ((ColumnDef) e).getTable();
      String name = t == null ? "" : t.getTable().toLowerCase();
      if (!out.contains(name)) {
        out.add(name);
      }
      return;
    }
    for (Expression2 child : e.getChildren()) {
      addQualifiers(child, out);
    }
  }

  /** Whether the expression holds a subquery. */
  public static boolean hasSubquery(ExpressionPart e) {
    if (e instanceof SubqueryExpression) {
      return true;
    }
    if (e != null) {
      for (Expression2 child : e.getChildren()) {
        if (hasSubquery(child)) {
          return true;
        }
      }
    }
    return false;
  }

  /** Whether the expression is a literal value (not a parameter). */
  public static boolean isLiteral(Expression2 e) {
    return e instanceof FormulaValue2 && !((FormulaValue2) e).isParameter();
  }

  /**
   * Checks an unqualified column name met where more than one table is in scope: the tables known
   * to hold the column are given (null: not known). Unless they are exactly one, the name is
   * ambiguous, an error.
   */
  public static void checkAmbiguous(String column, List<String> tables) throws ProviderException {
    if (tables == null || tables.size() != 1) {
      throw Messages.create("Formula", "Ambiguous column name '{0}': qualify it with the name or alias of its table.",
          new Object[] { column });
    }
  }
}
