/*
 * Rewrites a one-argument MICROSECOND call into EXTRACT with the unit string MICROSECOND and the
 * same argument, keeping any alias, then passes the result to ExtractFunction for its own rewrite.
 * For example, MICROSECOND(ts) AS m becomes EXTRACT('MICROSECOND', ts) AS m before that second
 * step. rewrite expects an expression that matches accepted, since it casts without checking.
 */
package RenvaLin;

final class MicrosecondExtractFunction implements FunctionRewriter {
  private static final FormulaValue2 unitArg = new FormulaValue2(new TypedValue(ValueType.STRING, "MICROSECOND"));
  private static final ExtractFunction extractor = new ExtractFunction();

  @Override
  public Expression2 rewrite(Column expr) throws Exception {
    FunctionCall function = (FunctionCall) expr;
    FunctionCall inner = null;
    ColumnList<Expression2> params = new ColumnList<>();
    params.add(unitArg);
    params.add(function.getArguments().get(0));
    if (function.hasAlias()) {
      inner = new FunctionCall("EXTRACT", function.getAlias(), params);
    } else {
      inner = new FunctionCall("EXTRACT", params);
    }
    return extractor.rewrite(inner);
  }

  @Override
  public boolean matches(Column expr) {
    return (expr instanceof FunctionCall) && StringUtil.equalsIgnoreCase("MICROSECOND", expr.getName()) && ((FunctionCall) expr).getArguments().size() == 1;
  }
}
