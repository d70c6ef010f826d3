package RenvaLin;

/**
 * Evaluates the statement of a scope, first rewritten by the subclass (rewriteStatement; null
 * leaves it as it is): the rewritten statement runs in a scope of its own inside the given one, with
 * the same parameter values.
 */
abstract class ScopedEvaluator {
  protected final ScriptContext context;
  protected final EvaluationScope scope;

  protected ScopedEvaluator(ScriptContext cx, EvaluationScope scope) {
    this.context = cx;
    this.scope = scope == null ? new EvaluationScope(0, false) : scope;
  }

  /** The statement rewritten, or null to evaluate it as it is. */
  protected AbstractBlockState rewriteStatement(ScriptContext cx) throws Exception {
    return null;
  }

  /** The executor of the scope's statement on the target. */
  protected QueryExecutor evaluate(FormulaEvaluationContext target, ScriptContext cx, boolean satisfied) throws Exception {
    return new QueryExecutor(target, cx, satisfied);
  }

  /** Rewrites the statement and runs it on the target; gives its rows. */
  public EvalRow run(FormulaEvaluationContext target) throws Exception {
    ScriptContext cx = context;
    AbstractBlockState rewritten = rewriteStatement(context);
    if (rewritten != null) {
      FieldSpec parameters = context instanceof QueryScope ? ((QueryScope) context).getParameters() : null;
      cx = target.createScope(context, new ArgumentList(rewritten), parameters, null);
    }
    return evaluate(target, cx, scope.isScrollable()).execute(scope.getFetchSize());
  }
}
