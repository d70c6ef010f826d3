/*
 * Binary addition converts both arguments to doubles and adds them. If either argument fails to
 * convert, it returns a value error instead.
 */
package RenvaLin;

class AddOperator extends BinaryOperatorToken {
	@Override
	public int getTypeCode() {
		return 2;
	}
	
	@Override
	public String getSymbol() {
		return "+";
	}
	
	@Override
	public Object evaluate(Object[] args, boolean is1904) {
		// Single-element arrays act as out-parameters that convertToDouble fills.
		double[] oper1 = new double[]{0.0};
		double[] oper2 = new double[]{0.0};
		
		if (!SpreadsheetUtils.convertToDouble(args[0], oper1, is1904))
			return ErrorValues.VALUE_ERROR;
		if (!SpreadsheetUtils.convertToDouble(args[1], oper2, is1904))
			return ErrorValues.VALUE_ERROR;
		
		return SpreadsheetUtils.numberOrError(oper1[0] + oper2[0]);
	}
}
