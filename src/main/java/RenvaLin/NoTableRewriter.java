package RenvaLin;

/**
 * The rewriter of a select without a table (SELECT 1 + 2, SELECT GETDATE()): the source has no rows
 * to give it, so nothing is rewritten; the engine computes the select list (null).
 */
class NoTableRewriter extends TableRewriter {

  public NoTableRewriter(SelectAnalysis s) {
    super(s);
  }

  @Override
  protected AbstractBlockState rewriteSelect(SelectAnalysis s, ScriptContext cx) throws Exception {
    return null;
  }
}
