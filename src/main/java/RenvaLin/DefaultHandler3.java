package RenvaLin;

/**
 * A transformer of TransformChain that is told the context of the statement (TransformContext):
 * accepts tells whether it transforms an item, transform transforms it. As a plain rewriter it
 * works without a context. (DefaultHandler gives the defaults of columns; DefaultHandler2 casts
 * values.)
 */
abstract class DefaultHandler3 implements FunctionRewriter {
  public abstract boolean accepts(Column column, TransformContext context);

  public abstract Expression2 transform(Column column, TransformContext context) throws Exception;

  @Override
  public boolean matches(Column call) {
    return accepts(call, new TransformContext());
  }

  @Override
  public Expression2 rewrite(Column call) throws Exception {
    return transform(call, new TransformContext());
  }
}
