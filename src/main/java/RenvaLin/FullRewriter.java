package RenvaLin;

/**
 * The rewriter of a select whose tables the source can only read whole (tables listed with
 * commas, when it does not join them): the select as it is, each table read from the source as it
 * is and the engine running all the rest; null when a table is not one of the source.
 */
class FullRewriter extends TableRewriter {

  public FullRewriter(SelectAnalysis s) {
    super(s);
  }

  @Override
  protected AbstractBlockState rewriteSelect(SelectAnalysis s, ScriptContext cx) throws Exception {
    if (!(s.getSelect() instanceof Formula)) {
      return null;
    }
    Formula select = (Formula) s.getSelect();
    for (QualifiedName t : select.getOperands()) {
      for (QualifiedName n = t; n != null; n = n.hasJoin() ? n.getJoin().getTable() : null) {
        if (n.isVirtual() || n.isLocal()) {
          return null;
        }
      }
    }
    Formula copy = (Formula) select.clone();
    copy.setDistinct(select.isDistinct());
    return copy;
  }
}
