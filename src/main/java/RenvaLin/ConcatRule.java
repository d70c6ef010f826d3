package RenvaLin;

/**
 * Condition for concatenation
 */
final class ConcatRule implements RewriteRule {

  /**
   * Checks for concatenation
   *
   * @param e1 The first expression (also target of the iterator)
   * @param e2 The second expression
   * @return true if the expression is a concatenation
   */
  @Override
  public boolean matches(Expression2 e1, Expression2 e2) {
    // Only e1 is inspected. Passing null checks the shape without collecting any operands.
    return collectConcat(e1, null);
  }

  /**
   * Helper method - checks if e is an embedded concat statement
   *
   * @param e The expression to check
   * @param c The operands - populated when not null
   */
  private boolean collectConcat(Expression2 e, ColumnList<Expression2> c) {
    ArithmeticExpression op = null;
    if (e instanceof ExpressionColumn && ((ExpressionColumn) e).getExpression() instanceof ArithmeticExpression) {
      op = (ArithmeticExpression) (((ExpressionColumn) e).getExpression());
    }
    else if (e instanceof ArithmeticExpression) {
      op = (ArithmeticExpression) e;
    }
    else {
      return false;
    }
    if (op.getOperator() != ArithmeticOperator.CONCAT) {
      return false;
    }
    // Only ArithmeticExpression operands are descended into, so any other kind is a leaf. A
    // non-CONCAT arithmetic operand fails the whole chain. Leaves are collected left to right,
    // e.g. a || b || c gives [a, b, c].
    boolean b1 = true;
    if (op.getLeft() instanceof ArithmeticExpression) {
      b1 = collectConcat(op.getLeft(), c);
    }
    else {
      if (c != null) {
        c.add(op.getLeft());
      }
    }
    boolean b2 = true;
    if (op.getRight() instanceof ArithmeticExpression) {
      b2 = collectConcat(op.getRight(), c);
    }
    else {
      if (c != null) {
        c.add(op.getRight());
      }
    }
    return b1 && b2;
  }

  /**
   * Rewrites the expression
   *
   * @param e1 The first expression (also target of the iterator)
   * @param e2 The second expression
   * @return A rewritten expression
   */
  @Override
  public Expression2 rewrite(Expression2 e1, Expression2 e2) {
    if (e1 instanceof ExpressionColumn) {
      ExpressionColumn co = (ExpressionColumn) e1;
      ArithmeticExpression cm = (ArithmeticExpression) co.getExpression();
      Expression2 rw = rewrite(cm, co);
      // rewrite returns cm itself when it is not a concatenation, and then the original column is
      // kept.
      if (rw == cm) {
        return co;
      }
      // The column alias is carried onto the new call so the select-list name survives.
      if (co.isAliased() && rw instanceof FunctionCall) {
        return new FunctionCall( ((FunctionCall) rw).getName(), co.getAlias(), ((FunctionCall) rw).getArguments());
      }
      else {
        return rw;
      }
    }

    //  Replace with function invocation
    ColumnList args = new ColumnList();
    if (collectConcat(e1, args)) {
      for (int i = 0; i < args.size(); ++i) {
        Expression2 e = (Expression2) args.get(i);
        // Each operand is transformed with this rule too, so concatenations nested inside operands
        // are rewritten as well.
        Expression2 n = JoinBuilder.transform(e, e1, this);
        if (n != e) {
          args.set(i, n);
        }
      }
      return new FunctionCall( "CONCAT", args);
    }
    return e1;
  }

}
