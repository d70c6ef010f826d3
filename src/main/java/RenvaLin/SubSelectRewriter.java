package RenvaLin;

/**
 * The rewriter of a select whose first table is a derived table ((SELECT ...) AS d): when the
 * source runs all of the query of that table, the select as it is, the source giving the rows of
 * the derived table and the engine running the rest over them (joins included); else null.
 */
class SubSelectRewriter extends TableRewriter {

  public SubSelectRewriter(SelectAnalysis s) {
    super(s);
  }

  @Override
  protected AbstractBlockState rewriteSelect(SelectAnalysis s, ScriptContext cx) throws Exception {
    if (!(s.getSelect() instanceof Formula)) {
      return null;
    }
    Formula select = (Formula) s.getSelect();
    QualifiedName first = select.getOperands().isEmpty() ? null : select.getOperands().get(0);
    if (first == null || !(first.getQuery() instanceof AbstractBlockState)
        || s.analyze((AbstractBlockState) first.getQuery()).getKind() != null) {
      return null;
    }
    Formula copy = (Formula) select.clone();
    copy.setDistinct(select.isDistinct());
    return copy;
  }
}
