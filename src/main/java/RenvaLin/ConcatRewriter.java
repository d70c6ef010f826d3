package RenvaLin;

/**
 * Flattens nested CONCAT calls: CONCAT(a, CONCAT(b, c)) becomes CONCAT(a, b, c), which gives the
 * same text (NULL when a part is NULL).
 */
final class ConcatRewriter implements FunctionRewriter {
  @Override
  public boolean matches(Column call) {
    if (!isConcat(call)) {
      return false;
    }
    for (Expression2 a : ((FunctionCall) call).getArguments()) {
      if (isConcat(a) && !((FunctionCall) a).hasAlias()) {
        return true;
      }
    }
    return false;
  }

  private static boolean isConcat(Object e) {
    return e instanceof FunctionCall && "CONCAT".equalsIgnoreCase(((FunctionCall) e).getName())
        && !((FunctionCall) e).isWindow() && !((FunctionCall) e).isDistinct();
  }

  @Override
  public Expression2 rewrite(Column call) throws Exception {
    FunctionCall qc = (FunctionCall) call;
    ColumnList<Expression2> args = new ColumnList<Expression2>();
    flatten(qc, args);
    return new FunctionCall(qc.getName(), qc.hasAlias() ? qc.getAlias() : null, args);
  }

  private static void flatten(FunctionCall call, ColumnList<Expression2> out) {
    for (Expression2 a : call.getArguments()) {
      if (isConcat(a)) {
        flatten((FunctionCall) a, out);
      } else {
        out.add(a);
      }
    }
  }
}
