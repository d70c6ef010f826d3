package RenvaLin;

/**
 * The rewriter of a select whose WHERE the source can't run all of: the source reads the FROM
 * filtered by the conditions of the WHERE (those ANDed) in which no blocker stands; the engine checks
 * the whole WHERE again over those rows (the source may filter only partly: SQLCapabilityCriteria
 * Partial) and runs the rest.
 */
class WhereRewriter extends SubqueryRewriter {

  public WhereRewriter(SelectAnalysis s) {
    super(s);
  }

  @Override
  protected AbstractBlockState rewriteSelect(SelectAnalysis s, ScriptContext cx) throws Exception {
    Formula f = (Formula) s.getSelect();
    return nest(s, unblocked(s, f.getCondition(), RewriteKind.Where));
  }
}
