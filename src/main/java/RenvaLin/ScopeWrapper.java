package RenvaLin;

/**
 * Evaluator that sets a frame on the context before creating the result.
 */
abstract class ScopeWrapper extends ScopedEvaluator {

	private QualifiedName anchor = null;

	/**
	 * Ctor
	 * 
	 * @param cx The context
	 * @param i The evaluation scope
	 */
	protected ScopeWrapper(ScriptContext cx, EvaluationScope i) {
		super(cx, i);
	}

	/**
	 * Sets the frame on the context and creates the result
	 * 
	 * @param target The evaluation target
	 * @param cx The context to set the frame on
	 * @param satisfied Passed on to the result
	 */
	@Override
	protected QueryExecutor evaluate(FormulaEvaluationContext target, ScriptContext cx, boolean satisfied) throws Exception {
		// The frame is set before the executor is created, so the executor is built against it.
		cx.setFrame(anchor);
		return new QueryExecutor(target, cx, satisfied);
	}

}
