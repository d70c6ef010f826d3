package RenvaLin;

class AddFunction extends BinaryOperatorToken {
	@Override
	public int getTypeCode() {
		return 2;
	}
	
	@Override
	public String getSymbol() {
		return "+";
	}
	
	@Override
	public Object evaluate(Object[] parms, boolean as_array) {
		double[] oper1 = new double[]{0.0};
		double[] oper2 = new double[]{0.0};
		
		if (!SpreadsheetUtils.convertToDouble(parms[0], oper1, as_array))
			return ErrorValues.VALUE_ERROR;
		if (!SpreadsheetUtils.convertToDouble(parms[1], oper2, as_array))
			return ErrorValues.VALUE_ERROR;
		
		return SpreadsheetUtils.numberOrError(oper1[0] + oper2[0]);
	}
}
