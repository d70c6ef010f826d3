/*
 * A computed column labelled _ROW_NUMBER_ whose expression is a RowNumberFactory. Evaluated
 * against a row list, the factory yields that list's count as an integer constant. Both evaluator
 * hooks pass the first parameter evaluator through unchanged.
 */
package RenvaLin;

import java.util.List;

class RowNumberColumn extends ComputedColumn {
	/**
	 * Stays Integer.MAX_VALUE unless setRowNumber runs while getSource() is null; when a source is
	 * set, calls to setRowNumber are ignored.
	 */
	private int rowNumber = Integer.MAX_VALUE;

	public RowNumberColumn(FunctionCall con, QueryNode ra) {
		super(con, "_ROW_NUMBER_", ra);
		setExpressions((NodeExpression) null, new RowNumberFactory(this));
	}

	@Override
	protected ColumnInfo createColumnInfo(EvaluationContext context) throws Exception {
		return new ColumnFactory(-1, "", "", "", "", getLabel(), getTable(),
				4, 0, 11, 0, 0, false, false, false, true, true, false, false, null, null, null);
	}

	@Override
	protected Evaluator evaluatorFor(List<Evaluator> params, Object o) throws Exception {
		return params.get(0);
	}

	@Override
	protected Evaluator defaultEvaluator(List<Evaluator> params) throws Exception {
		return params.get(0);
	}

	@Override
	public void setRowNumber(int rn) {
		if (getSource() == null)
			rowNumber = rn;
	}

	@Override
	public int getRowNumber() {
		return rowNumber;
	}

	public static class RowNumberFactory extends ValueNode {
		private EvaluationContext context;

		public RowNumberFactory(QueryNode ra) {
			super(new FormulaValue2(ValueType.NULL, null), ra, null);
		}

		private RowNumberFactory(RowNumberFactory ree) throws Exception {
			super(ree);
		}

		@Override
		public void bind(EvaluationContext context) throws Exception {
			super.bind(context);
			// Must be bound before evaluate, which reads the options for each constant from this
			// context.
			this.context = context;
		}

		@Override
		public Evaluator evaluate(CellRowList rsi) throws Exception {
			return new ConstantValue2(Integer.valueOf(rsi.getCount()), 4, context.getOptions());
		}

		@Override
		protected Evaluable copy() throws Exception {
			return new RowNumberFactory(this);
		}
	}
}
