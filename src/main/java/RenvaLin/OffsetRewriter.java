package RenvaLin;

/**
 * The rewriter of a select whose OFFSET the source can't run: the source runs the select without
 * its OFFSET (sorting the rows, and stopping after LIMIT plus OFFSET rows when it runs the LIMIT),
 * read as a derived table; the engine skips the OFFSET rows and keeps LIMIT of the rest.
 */
class OffsetRewriter extends SubqueryRewriter {

  public OffsetRewriter(SelectAnalysis s) {
    super(s);
  }

  @Override
  protected AbstractBlockState rewriteSelect(SelectAnalysis s, ScriptContext cx) throws Exception {
    Formula f = (Formula) s.getSelect();
    Formula inner = inner(s);
    inner.setOffset(-1);
    inner.setLimit(f.getLimit() >= 0 && s.runs(RewriteKind.Limit) ? f.getLimit() + f.getOffset() : -1);
    Formula outer = wrapWithAlias(inner, uniqueName("of"), null);
    outer.setLimit(f.getLimit());
    outer.setOffset(f.getOffset());
    return outer;
  }
}
