/*
 * Spreadsheet binary minus operator that converts both operands to numbers and returns their
 * difference, or a value error if either operand does not convert.
 */
package RenvaLin;

class SubtractOperator extends BinaryOperatorToken 
{
	public SubtractOperator()
	{
	}

	/* (non-Javadoc)
	 * @see RenvaLin.BinaryOperatorToken#evaluate(java.lang.Object[], boolean)
	 */
	@Override
	public Object evaluate(Object[] pair, boolean y1k)
	{
		double[] result = new double[1];
		
		// The one-element array receives each converted operand and is cleared before each
		// conversion.
		result[0] = 0;
		boolean numeric = SpreadsheetUtils.convertToDouble(pair[0], result, y1k);
		if (!numeric) return ErrorValues.VALUE_ERROR;
		double a = result[0];

		result[0] = 0;
		numeric = SpreadsheetUtils.convertToDouble(pair[1], result, y1k);
		if (!numeric) return ErrorValues.VALUE_ERROR;
		double b = result[0];
		
		return SpreadsheetUtils.numberOrError(a - b);
		
	}

	/* (non-Javadoc)
	 * @see RenvaLin.BinaryOperatorToken#getSymbol()
	 */
	@Override
	public String getSymbol()
	{
		return "-";
	}

	/* (non-Javadoc)
	 * @see RenvaLin.BinaryOperatorToken#precedence()
	 */
	@Override
	public int getTypeCode()
	{
		return 2;
	}

}
