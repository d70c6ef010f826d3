package RenvaLin;

/**
 * Rewrites the calls of a function into a form the engine evaluates (IIF into CASE, CURDATE()
 * into CURRENT_DATE ...): matches tells whether a call is one it rewrites.
 */
interface FunctionRewriter {
  boolean matches(Column call);

  /** The call rewritten; it keeps the alias the call is selected under. */
  Expression2 rewrite(Column call) throws Exception;
}
