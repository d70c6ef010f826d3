/*
 * Rewrites a parsed statement before execution by folding parts that can be computed now into
 * literal values. Function calls, column definitions and formula values are evaluated through a
 * FormulaContext built on first use, but only when their plan is constant. In the column list a
 * subquery is run at once and replaced with a boolean literal, and function-call columns become
 * value columns. Anything that cannot be folded is handed to the base transform.
 */
package RenvaLin;

public class ColumnSubqueryEvaluator extends BaseEvaluator {
	private final ConnectionBase connection;
	/**
	 * Built on first need by getEvaluator and reused for every later evaluation.
	 */
	private EvalContext evaluator;
	private ExpressionBuilder expressionFactory;
	
	public ColumnSubqueryEvaluator(ConnectionBase connection) {
		this.connection = connection;
		this.expressionFactory = connection.getExpressionFactory();
	}
	
	// Constant expressions become their value; in the column list a select becomes its boolean result
	@Override
	protected Expression2 transform(Expression2 node)
			throws Exception {
		if (node instanceof FunctionCall || node instanceof ColumnDef
				|| node instanceof FormulaValue2) {
			// A null result means the node is not constant or failed to evaluate; control then
			// falls through to super.transform.
			FormulaValue2 result = evaluateExpression(node);
			if (result != null)
				return result;
		}
		else if (node instanceof SubqueryExpression && clause == SqlClause.COLUMNS) {
			// The select list is rendered back to SQL text, compiled as its own statement and
			// executed here with no parameter values.
			AbstractBlockState expression = ((SubqueryExpression)node).getSelectList();
			if (expression != null) {
				SqlBuilder builder = SqlBuilder.create();
				builder.options().setFlag(true);
				builder.append(expression);
				String correlatedQuery = builder.toSql();

				SubqueryBuilder bld = new SubqueryBuilder();
				ExecutableStatement subquery = bld.build(connection, 1, correlatedQuery);
				EvalRow result = null;
				try {
					result = subquery.execute(null);
					// Only whether a first row exists matters: one or more rows give true, no rows
					// give false.
					if (result.next())
						return new FormulaValue2(ValueType.BOOLEAN, "true");
					else
						return new FormulaValue2(ValueType.BOOLEAN, "false");
				}
				finally {
					// Close errors are swallowed so they cannot replace the returned literal or an
					// exception thrown by execute.
					if (result != null) {
						try { result.close(); }
						catch (Exception ingore) {
						}
					}
				}
			}
		}
		return super.transform(node);
	}

	@Override
	protected Column transform(Column column) throws Exception {
		// Outside the column list, columns go straight to the base transform.
		if (clause == SqlClause.COLUMNS) {
			if (column instanceof ExpressionColumn) {
				ExpressionColumn def = (ExpressionColumn)column;
				Expression2 expr = def.getExpression();
				if (expr != null) {
					// Only function-call expressions are rewritten here, and the alias is kept so
					// the output column name stays the same.
					if (expr instanceof FunctionCall) {
						return new ExpressionColumn(transform(expr),
								def.getAlias());
					}
				}
			}
			else if (column instanceof FunctionCall || column instanceof ColumnDef) {
				// A folded column keeps its alias and carries the computed value.
				FormulaValue2 result = evaluateExpression((Expression2) column);
				if (result != null)
					return new ValueColumn(column.getAlias(), result);
			}
		}
		return super.transform(column);
	}

	private FormulaValue2 evaluateExpression(Expression2 expr) throws Exception {
		boolean constExpr = false;
		// The plan is built before the constancy test because both the function lookup and
		// isConstant need it.
		Expression evaPlan = expressionFactory.build(expr);
		if (expr instanceof FunctionCall) {
			FunctionDefinition func = null;
			// A failed lookup leaves func null, which marks the call as not constant.
			try {
				func = ((FunctionCallExpression) evaPlan).getFunction(getEvaluator());
			}
			catch (Exception ignore) {
			}
			// Only known functions that are neither volatile nor deprecated count as constant
			constExpr = func != null && !func.isVolatile() && !func.isDeprecated()
					&& evaPlan.isConstant();
		}
		else if (expr instanceof ColumnDef || expr instanceof FormulaValue2) {
			constExpr = evaPlan.isConstant();
		}
		if (constExpr) {
			Object value = null;
			try {
				// A function without arguments takes the value of a defined constant of that name
				if (expr instanceof FunctionCall) {
					FunctionCall sqlFunc = (FunctionCall)expr;
					// Example: a zero-argument call X, with X among the evaluator's constants,
					// takes that constant's value without evaluating the plan.
					if (sqlFunc.getArguments().size() == 0 && getEvaluator().getConstants().containsKey(sqlFunc.getName()))
						value = getEvaluator().getConstants().get(sqlFunc.getName());
				}
				// Also reached when the named constant maps to null.
				if (value == null)
					value = evaPlan.evaluate(getEvaluator(), null);

				TypeInfo type = evaPlan.resolveType(getEvaluator());

				// Only composite expressions carry their full type along
				TypeInfo complexType = evaPlan instanceof CompositeExpression ? type : null;

				return new FormulaValue2(new TypedValue(
						type.type, value, null,
						complexType));
			}
			catch (Exception e) {
				// We can not evaluate this expression. Let other parts of the code handle it.
			}
		}
		return null;
	}

	private EvalContext getEvaluator()
	{
		// Captures the inherited parameters on the first call; the same context then serves all
		// later evaluations.
		if (evaluator == null)
			evaluator = new FormulaContext(connection, parameters, null);
		return evaluator;
	}
}
