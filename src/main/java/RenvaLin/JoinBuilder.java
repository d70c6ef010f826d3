package RenvaLin;

/**
 * Rules for the joins of statements.
 */
final class JoinBuilder {
  private JoinBuilder() {
  }

  /** Whether the condition is column = column, the comparison a join on keys makes. */
  public static boolean isSimpleComparison(ExpressionPart condition) {
    if (!(condition instanceof ComparisonExpr)) {
      return false;
    }
    ComparisonExpr c = (ComparisonExpr) condition;
    return c.getOperator() == CompareOperator.EQUAL && c.getLeft() instanceof ColumnDef && c.getRight() instanceof ColumnDef;
  }
}
