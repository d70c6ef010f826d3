package RenvaLin;

/**
 * Rewrites EXTRACT(unit, value) (the unit as text, as EXTRACT(MICROSECOND FROM x) is given) into
 * the DATEPART(unit, value) the engine evaluates.
 */
final class ExtractFunction implements FunctionRewriter {
  @Override
  public boolean matches(Column call) {
    return call instanceof FunctionCall && "EXTRACT".equalsIgnoreCase(call.getName())
        && ((FunctionCall) call).getArguments().size() == 2;
  }

  @Override
  public Expression2 rewrite(Column call) throws Exception {
    FunctionCall qc = (FunctionCall) call;
    return new FunctionCall("DATEPART", qc.hasAlias() ? qc.getAlias() : null, qc.getArguments());
  }
}
