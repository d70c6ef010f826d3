package RenvaLin;

/**
 * The rewriter of a select whose LIMIT the source can't run: the source runs the select without
 * its LIMIT and OFFSET (sorting the rows), read as a derived table; the engine pages its rows.
 */
class LimitRewriter extends SubqueryRewriter {

  public LimitRewriter(SelectAnalysis s) {
    super(s);
  }

  @Override
  protected AbstractBlockState rewriteSelect(SelectAnalysis s, ScriptContext cx) throws Exception {
    Formula f = (Formula) s.getSelect();
    Formula inner = inner(s);
    inner.setLimit(-1);
    inner.setOffset(-1);
    Formula outer = wrapWithAlias(inner, uniqueName("lm"), null);
    outer.setLimit(f.getLimit());
    outer.setOffset(f.getOffset());
    return outer;
  }
}
