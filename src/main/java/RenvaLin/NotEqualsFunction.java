/*
 * Evaluates the spreadsheet "<>" operator on two operands. It compares numbers unless either
 * operand is a String, and then compares the text case-insensitively.
 */
package RenvaLin;

class NotEqualsFunction extends BinaryOperatorToken
{
	@Override
	public Object evaluate(Object[] args, boolean is1904)
	{
		if(!(args[0] instanceof String)
				&& !(args[1] instanceof String))
		{
			double[] opvals1 = new double[] { 0 };
			double[] opvals2 = new double[] { 0 };
			// If either operand fails to convert to a double, the result is VALUE_ERROR instead of
			// a Boolean.
			if(SpreadsheetUtils.convertToDouble(args[0], opvals1, is1904)
					&& SpreadsheetUtils.convertToDouble(args[1], opvals2, is1904))
			{
				return new Boolean(opvals1[0] != opvals2[0]);
			}
			else
			{
				return ErrorValues.VALUE_ERROR;
			}
		}
		else
		{
			String op1 = SpreadsheetUtils.toText(args[0]);
			String op2 = SpreadsheetUtils.toText(args[1]);

			// Text "abc" and "ABC" compare as 0, so the result is false.
			int comparedValue = op1.compareToIgnoreCase(op2);

			return new Boolean(comparedValue != 0);
		}
	}

	@Override
	public String getSymbol()
	{
		return "<>";
	}

	@Override
	public int getTypeCode()
	{
		return 0;
	}
}
