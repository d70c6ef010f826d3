package RenvaLin;

/**
 * The rewriter of queries combined by UNION, EXCEPT or INTERSECT: each query the source can't run
 * all of is rewritten by the rewriter of its own kind (a query the source runs all of, or that
 * can't be rewritten, stays as it is); the engine combines the rows, sorts and pages them.
 */
class UnionRewriter extends TableRewriter {

  public UnionRewriter(SelectAnalysis s) {
    super(s);
  }

  @Override
  protected AbstractBlockState rewriteSelect(SelectAnalysis s, ScriptContext cx) throws Exception {
    if (!(s.getSelect() instanceof SetOperation)) {
      return null;
    }
    SetOperation union = (SetOperation) s.getSelect();
    SetOperation rewritten = new SetOperation(side(s, union.getLeft(), cx), union.getOperator(), union.isAll(),
        side(s, union.getRight(), cx));
    rewritten.setOrderBy(union.getOrderBy());
    rewritten.setLimit(union.getLimit());
    rewritten.setOffset(union.getOffset());
    return rewritten;
  }

  private static AbstractBlockState side(SelectAnalysis s, AbstractBlockState query, ScriptContext cx) throws Exception {
    SelectAnalysis a = s.analyze(query);
    if (a.getKind() == null) {
      return query;
    }
    AbstractBlockState r = create(a).getRewritten(cx);
    return r == null ? query : r;
  }
}
