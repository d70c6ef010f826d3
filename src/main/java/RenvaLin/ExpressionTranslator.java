package RenvaLin;

/**
 * Translates the parse nodes of a statement into the expressions the engine evaluates, as
 * ExpressionBuilder builds them; a subclass translates function calls and ranges in its own way
 * (JsonFunctionMapper: the functions a CACHE statement computes).
 */
class ExpressionTranslator {
  private final ExpressionBuilder builder = new ExpressionBuilder();

  /** The expression of the node: calls through translateFunction, ranges through translateRange. */
  public Expression translate(Expression2 node) throws Exception {
    if (node instanceof FunctionCall) {
      return translateFunction((FunctionCall) node);
    }
    if (node instanceof BetweenExpr) {
      return translateRange((BetweenExpr) node);
    }
    return builder.build(node);
  }

  protected Expression translateFunction(FunctionCall expr) throws Exception {
    return builder.build(expr);
  }

  protected Expression translateRange(BetweenExpr range) throws Exception {
    return builder.build(range);
  }
}
