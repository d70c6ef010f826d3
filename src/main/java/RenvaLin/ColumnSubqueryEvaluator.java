package RenvaLin;

public class ColumnSubqueryEvaluator extends BaseEvaluator {
	private final ConnectionSettings connection;
	private AttributeContainer evaluator;
	private ExpressionFactory expressionFactory;
	
	public ColumnSubqueryEvaluator(ConnectionSettings connection) {
		this.connection = connection;
		this.expressionFactory = connection.getExpressionFactory();
	}
	
	// Constant expressions become their value; in the column list a select becomes its boolean result
	@Override
	protected Expression2 transform(Expression2 node)
			throws Exception {
		if (node instanceof QueryContext || node instanceof FieldExpression
				|| node instanceof ParameterExpression) {
			FormulaValue result = evaluateExpression(node);
			if (result != null)
				return result;
		}
		else if (node instanceof SelectEvent && clause == SqlClause.COLUMNS) {
			AbstractBlockState expression = ((SelectEvent)node).getBlock();
			if (expression != null) {
				SqlBuilder builder = SqlBuilder.create();
				builder.options().setFlag(true);
				builder.append(expression);
				String correlatedQuery = builder.toSql();

				SubqueryBuilder bld = new SubqueryBuilder();
				FunctionResult subquery = bld.build(connection, 1, correlatedQuery);
				EvalRow result = null;
				try {
					result = subquery.evaluate(null);
					if (result.isTrue())
						return new FormulaValue(ValueType.BOOLEAN, "true");
					else
						return new FormulaValue(ValueType.BOOLEAN, "false");
				}
				finally {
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
		if (clause == SqlClause.COLUMNS) {
			if (column instanceof ColumnDef) {
				ColumnDef def = (ColumnDef)column;
				Expression2 expr = def.getExpression();
				if (expr != null) {
					if (expr instanceof QueryContext) {
						return new ColumnDef(def.getName(), def.getQualifier(),
								transform(expr));
					}
				}
			}
			else if (column instanceof QueryContext || column instanceof FieldExpression) {
				FormulaValue result = evaluateExpression(column);
				if (result != null)
					return new ValueColumn(column.getAlias(), result);
			}
		}
		return super.transform(column);
	}

	private FormulaValue evaluateExpression(Expression2 expr) throws Exception {
		boolean constExpr = false;
		Expression evaPlan = expressionFactory.create(expr);
		if (expr instanceof QueryContext) {
			FunctionDefinition func = null;
			try {
				func = evaPlan.getFunction(getEvaluator());
			}
			catch (Exception ignore) {
			}
			// Only known functions that are neither volatile nor deprecated count as constant
			constExpr = func != null && !func.isVolatile() && !func.isDeprecated()
					&& evaPlan.isConstant();
		}
		else if (expr instanceof FieldExpression || expr instanceof ParameterExpression) {
			constExpr = evaPlan.isConstant();
		}
		if (constExpr) {
			Object value = null;
			try {
				// A function without arguments takes the value of a defined constant of that name
				if (expr instanceof QueryContext) {
					QueryContext sqlFunc = (QueryContext)expr;
					if (sqlFunc.getArguments().size() == 0 && getEvaluator().getConstants().containsKey(sqlFunc.getName()))
						value = getEvaluator().getConstants().get(sqlFunc.getName());
				}
				if (value == null)
					value = evaPlan.evaluate(getEvaluator(), null);

				TypeInfo type = evaPlan.getTypeInfo(getEvaluator());

				// Only composite expressions carry their full type along
				TypeInfo complexType = evaPlan instanceof CompositeExpression ? type : null;

				return new FormulaValue(new TypedValue(
						type.type, value, connection.getFormatOptions(),
						complexType));
			}
			catch (Exception e) {
				// We can not evaluate this expression. Let other parts of the code handle it.
			}
		}
		return null;
	}

	private AttributeContainer getEvaluator()
	{
		if (evaluator == null)
			evaluator = new FormulaContext(connection, parameters, null);
		return evaluator;
	}
}
