/*
 * Declares what formula evaluation needs from its host: building evaluators, running statements,
 * compiling selectors, reaching connection and settings, and creating scopes for rows.
 */
package RenvaLin;

public interface FormulaEvaluationContext extends ResultSource {
	CheckCacheHandler createEvaluator(Node s, Context c, QualifiedName n, 
			JoinKind j) throws Exception;
	EvalRow runStatement(ScriptContext r, int contextNodeType, boolean s) 
			throws Exception;
	Capabilities getConnection();
	CompiledExpression compile(Selector e) throws Exception;
	ResultSource getResultSource();
	void setParentStatement(Row c);
	Settings getSettings();
	ScriptContext createScope(Row n, ArgumentList c, 
			FieldSpec  t, Options t1);
}
