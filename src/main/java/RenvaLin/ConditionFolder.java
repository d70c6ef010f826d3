package RenvaLin;

/**
 * Folds the parts of a condition whose truth is known without a row: a comparison of two literals
 * (1 = 1, 2 > 3, 'a' = 'a'), TRUE and FALSE. AND drops its true sides and is false with a false one, OR
 * drops its false sides and is true with a true one, NOT turns them over. A condition that is true
 * as a whole maps to no condition (null); one that is false to FALSE. setInput gives the condition,
 * getOutput the condition mapped.
 */
class ConditionFolder {
  private ExpressionPart input;

  public void setInput(ExpressionPart input) {
    this.input = input;
  }

  public Object getOutput() {
    Expression2 e = input instanceof Expression2 ? fold((Expression2) input) : null;
    if (e == null) {
      return input instanceof Expression2 ? null : input;
    }
    return Boolean.TRUE.equals(truth(e)) ? null : e;
  }

  private static Expression2 fold(Expression2 e) {
    if (e instanceof LogicalExpr) {
      LogicalExpr l = (LogicalExpr) e;
      Expression2 left = fold(l.getLeft());
      Expression2 right = fold(l.getRight());
      Boolean lt = truth(left);
      Boolean rt = truth(right);
      boolean and = l.getOperator() == LogicalOperator.And;
      if (lt != null && lt.booleanValue() == and) {
        return right;
      }
      if (rt != null && rt.booleanValue() == and) {
        return left;
      }
      if (lt != null) {
        return left;
      }
      if (rt != null) {
        return right;
      }
      return left == l.getLeft() && right == l.getRight() ? l : new LogicalExpr(left, l.getOperator(), right);
    }
    if (e instanceof NotExpr) {
      Expression2 operand = fold(((NotExpr) e).getOperand());
      Boolean t = truth(operand);
      if (t != null) {
        return new FormulaValue2(ValueType.BOOLEAN, Boolean.valueOf(!t.booleanValue()));
      }
      return operand == ((NotExpr) e).getOperand() ? e : new NotExpr(operand);
    }
    Boolean t = truth(e);
    return t == null ? e : new FormulaValue2(ValueType.BOOLEAN, t);
  }

  /** Whether the condition is true or false without a row, or null when a row decides. */
  static Boolean truth(Expression2 e) {
    if (ExpressionUtils.isLiteral(e) && e.getValue().getValue() instanceof Boolean) {
      return (Boolean) e.getValue().getValue();
    }
    if (!(e instanceof ComparisonExpr)) {
      return null;
    }
    ComparisonExpr c = (ComparisonExpr) e;
    if (!ExpressionUtils.isLiteral(c.getLeft()) || !ExpressionUtils.isLiteral(c.getRight())) {
      return null;
    }
    Object a = c.getLeft().getValue().getValue();
    Object b = c.getRight().getValue().getValue();
    int cmp;
    if (a instanceof Number && b instanceof Number) {
      cmp = new java.math.BigDecimal(a.toString()).compareTo(new java.math.BigDecimal(b.toString()));
    } else if (a instanceof String && a.equals(b)) {
      // texts are known equal only when written alike (the engine may compare them ignoring case)
      cmp = 0;
    } else {
      return null;
    }
    switch (c.getOperator()) {
      case EQUAL: return Boolean.valueOf(cmp == 0);
      case NOT_EQUAL: return Boolean.valueOf(cmp != 0);
      case BIGGER: return Boolean.valueOf(cmp > 0);
      case BIGGER_EQUAL: return Boolean.valueOf(cmp >= 0);
      case SMALLER: return Boolean.valueOf(cmp < 0);
      case SMALLER_EQUAL: return Boolean.valueOf(cmp <= 0);
      default: return null;
    }
  }
}
