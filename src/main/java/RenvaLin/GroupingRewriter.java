package RenvaLin;

/**
 * The rewriter of a select whose grouping (GROUP BY, or an aggregate) the source can't run: the
 * source reads the FROM filtered by the whole WHERE (which it runs); the engine groups, filters
 * the groups and runs the rest.
 */
class GroupingRewriter extends SubqueryRewriter {

  public GroupingRewriter(SelectAnalysis s) {
    super(s);
  }

  @Override
  protected AbstractBlockState rewriteSelect(SelectAnalysis s, ScriptContext cx) throws Exception {
    Formula f = (Formula) s.getSelect();
    Formula select = nest(s, f.getCondition() == null ? null : (Expression2) f.getCondition().clone());
    if (select != null) {
      select.setCondition(null);
    }
    return select;
  }
}
