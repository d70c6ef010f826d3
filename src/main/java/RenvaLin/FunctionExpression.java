/*
 * Formula tree node for a function call, holding the function and its operand nodes. evaluateWith
 * evaluates each operand at the given cell and passes the values to the function. Where the
 * function takes a reference at an operand's position, a cell reference is passed as a reference
 * instead of its value. An operand error ends evaluation at once unless the function aggregates.
 * resolve, onEnter, onLeave, validate and clone recurse into the operands, and getText rebuilds
 * text of the form NAME(op1,op2).
 */
package RenvaLin;

class FunctionExpression extends FormulaValue {

	private ContextFreeFunction function;

	private FormulaValue[] operands = new FormulaValue[0];


	public FunctionExpression(ContextFreeFunction function, FormulaValue[] operands, SpreadSheet context) {
		super(context);
		this.function = function;
		this.operands = operands;
		this.context = context;
	}

	@Override
	protected Object evaluateWith(int col, int row, int sheetNo, FormatCursor formatCursor) {

		formatCursor.setFormat(function.getFormat());
		formatCursor.setFormatType(function.getFormatType());
		
		Object[] params = new Object[operands.length];

		for (int i = 0; i < operands.length; i++) {
		
			// ZERO_VALUE marks an empty argument slot. If the function does not accept that
			// argument position the result is VALUE_ERROR; otherwise the slot is left null in
			// params.
			if (operands[i] == FormulaValue.ZERO_VALUE && !function.acceptsArgCount(i)) {
				return ErrorValues.VALUE_ERROR;
			} else if (operands[i] != FormulaValue.ZERO_VALUE) {
				params[i] = operands[i] instanceof CellReference && function.takesReference(i)
						? ((CellReference) operands[i]).toReference(col, row, sheetNo)
						: operands[i].evaluateWith(col, row, sheetNo, formatCursor);
				// A non-aggregate function returns the first operand error unchanged, while an
				// aggregate function receives the error value among its arguments.
				if (params[i] instanceof ErrorValues) {
					if (!function.isAggregate()) {
						return params[i];
					}
				}
			}
		}

		// Deterministic functions get only the values and the sheet's ignoreErrors setting; others
		// are also given the cell position.
		if (function.isDeterministic()) {
			return function.evaluate(params, context.ignoreErrors);
		} else {
			return function.evaluateWithContext(params, col, row);
		}
		
		
	}

	@Override
	public String getText(int col, int row, int sheetNo) {

		StringBuffer result = new StringBuffer();
		result.append(function.getName());
		result.append("(");

		for (int i = 0; i < operands.length; i++) {
			if (i > 0) {
				result.append(",");
			}
			result.append(operands[i].getText(col, row, sheetNo));
		}

		result.append(")");
		return result.toString();
	}


	@Override
	public FormulaValue resolve(int col, int row, int flags) {
		
		if (operands == null || operands.length == 0) {
			return this;
		} else {
			for (int i = 0; i < operands.length; i++) {
				if (operands[i] != null) {
					// Operands are replaced in place, and the returned node shares this node's
					// operand array.
					operands[i] = operands[i].resolve(col, row, flags);
				}
			}
		}

		return new FunctionExpression(function, operands, context);
	}

	@Override
	public void onEnter(SpreadSheet.Cell cell) {

		if (operands == null || operands.length == 0) {
			return;
		} else {
			for (int i = 0; i < operands.length; i++) {
				if (operands[i] != null) {
					operands[i].onEnter(cell);
				}
			}
		}
	}

	@Override
	public void onLeave(SpreadSheet.Cell cell) {

		if (operands == null || operands.length == 0) {
			return;
		} else {
			for (int i = 0; i < operands.length; i++) {
				if (operands[i] !=  null) {
					operands[i].onLeave(cell);
				}
			}
		}
	}

	public boolean isVolatile() {

		if (function != null) {
			return function.isVolatile();
		} else {
			return false;
		}
	}

	@Override
	protected Object clone() throws CloneNotSupportedException {

		FormulaValue[] operandClones = new FormulaValue[operands.length];
		for (int i = 0; i < operands.length; i++) {
			// Each operand is cloned, while the function and context are shared with the copy.
			operandClones[i] = (FormulaValue) operands[i].clone();
		}

		return new FunctionExpression(function, operandClones, context);
	}

	@Override
	public void validate() throws FormulaParseException {

		if (operands != null && operands.length > 0) {

			for (int i = 0; i < operands.length; i++) {
				if (operands[i] != null) {
					operands[i].validate();
				}
			}
		}
	}

}
