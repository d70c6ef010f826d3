package RenvaLin;

class NotEqualsFunction extends BinaryOperatorToken
{
	@Override
	public Object evaluate(Object[] args, boolean errorOnUnknownColumn)
	{
		if(!(args[0] instanceof String)
				&& !(args[1] instanceof String))
		{
			double[] opvals1 = new double[] { 0 };
			double[] opvals2 = new double[] { 0 };
			if(FormulaUtil.convertToDouble(args[0], opvals1, errorOnUnknownColumn)
					&& FormulaUtil.convertToDouble(args[1], opvals2, errorOnUnknownColumn))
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
			String op1 = FormulaUtil.toText(args[0]);
			String op2 = FormulaUtil.toText(args[1]);

			int comparedValue = op1.compareTo(op2);

			return new Boolean(comparedValue != 0);
		}
	}

	@Override
	public String getSymbol()
	{
		return "<>";
	}

	@Override
	public int getMinParams()
	{
		return 0;
	}
}
