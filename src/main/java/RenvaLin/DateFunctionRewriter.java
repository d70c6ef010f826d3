package RenvaLin;

/**
 * Rewrites the date functions of other dialects into those the engine evaluates: CURDATE() to
 * CURRENT_DATE (CurrentDateConverter), CURTIME() to CURRENT_TIME, LOCALTIMESTAMP() and
 * SYSDATE() to CURRENT_TIMESTAMP, MICROSECOND(x) to DATEPART (MicrosecondExtractFunction).
 */
final class DateFunctionRewriter implements FunctionRewriter {
  private final FunctionRewriter[] converters = { new CurrentDateConverter(), new MicrosecondExtractFunction() };

  @Override
  public boolean matches(Column call) {
    for (FunctionRewriter c : converters) {
      if (c.matches(call)) {
        return true;
      }
    }
    return renamed(call) != null;
  }

  @Override
  public Expression2 rewrite(Column call) throws Exception {
    for (FunctionRewriter c : converters) {
      if (c.matches(call)) {
        return c.rewrite(call);
      }
    }
    FunctionCall qc = (FunctionCall) call;
    return new FunctionCall(renamed(call), qc.hasAlias() ? qc.getAlias() : null, qc.getArguments());
  }

  private static String renamed(Column call) {
    if (!(call instanceof FunctionCall) || !((FunctionCall) call).getArguments().isEmpty()) {
      return null;
    }
    String name = call.getName().toUpperCase();
    if (name.equals("CURTIME")) {
      return "CURRENT_TIME";
    }
    if (name.equals("LOCALTIMESTAMP") || name.equals("SYSDATE")) {
      return "CURRENT_TIMESTAMP";
    }
    return null;
  }
}
