/*
 * A column-value expression tied to one column position. Rows whose column index equals that
 * position are gathered into an evaluator map. getRows turns the collected map back into rows of
 * literal values: null cells become NULL literals and all other cells are formatted to strings.
 */
package RenvaLin;

import java.util.ArrayList;
import java.util.List;

class ColumnValueRows extends ColumnValueExpression
{
	private int	columnIndex;

	ColumnValueRows(CompareOperator op, String columnName, QueryExpression expr, boolean aggregateExpression,
			FormulaEvaluationContext context, Context rowH, int columnIndex)
	{
		super(op, columnName, expr, aggregateExpression, context, rowH);
		this.columnIndex = columnIndex;
	}

	@Override
	protected EvaluatedExpression createCopy(CompareOperator op, String columnName, QueryExpression expr, boolean aggregateExpression,
			FormulaEvaluationContext context, Context cx)
	{
		// The copy carries the same column index, so it matches the same column as the original.
		return new ColumnValueRows(op, columnName, expr, aggregateExpression, context, cx, columnIndex);
	}

	@Override
	protected boolean matchesColumn(EvalRow row) throws Exception
	{
		// Matching depends only on the stored column index, not on the column name.
		return row.getColumnIndex() == columnIndex;
	}

	@Override
	protected Evaluator evaluateRow(EvalRow row) throws Exception
	{
		EvaluatorMap iel = new EvaluatorMap(getContext());
		iel.add(row, getContext());
		return iel;
	}

	@Override
	protected String describe() throws Exception
	{
		throw new QueryException("Method not supported");
	}

	@Override
	protected List<List<Expression2>> getRows() throws Exception
	{
		// The result must be an EvaluatorMap. An empty map yields null rather than an empty list.
		EvaluatorMap iel = (EvaluatorMap) getResult();
		if (iel.size() == 0)
			return null;

		List retList = new ArrayList<>();
		for (Evaluator ivv : iel.keySet())
		{
			EvaluatorRow rel = (EvaluatorRow) ivv;
			List valList = new ArrayList<>();
			for (Evaluator ve : rel)
			{
				if (ve.isNull())
					valList.add(new FormulaValue2(new Literal(ValueType.NULL, "NULL")));
				else
				{
					// The formatter is requested with false and turns each non-null value into the
					// text of a STRING literal.
					String val = getContext().getFormatter(false).format(ve.getValue());
					valList.add(new FormulaValue2(new Literal(ValueType.STRING, val)));
				}
			}
			retList.add(valList);
		}
		return retList;
	}
}
