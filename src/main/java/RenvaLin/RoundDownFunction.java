package RenvaLin;

/**
 * Implementation of the spreadsheet ROUNDDOWN function. This function
 * performs rounding down of a number to a given number of digits.
 */
class RoundDownFunction
		extends ContextFreeFunction
{
	/**
	 * Evaluate the ROUNDDOWN function for the given operands.
	 *
	 * @param operands The operands of this function. These will be
	 * converted to double and integer and perform the ROUNDDOWN operation.
	 * @return The result of ROUNDDOWN
	 */
	@Override
	public Object evaluate(Object[] operands, boolean errorOnUnknownColumn)
	{
		double[] num_ = new double[] { 0 };
		if(!SpreadsheetUtils.convertToDouble(operands[0], num_, errorOnUnknownColumn))
		{
			return ErrorValues.VALUE_ERROR;
		}
		int[] digits_ = new int[] { 0 };
		// A digits value that cannot be converted gives VALUE_ERROR, the same as a bad number.
		if(!SpreadsheetUtils.convertToInt(operands[1], digits_, errorOnUnknownColumn))
		{
			return ErrorValues.VALUE_ERROR;
		}
		final double value = num_[0];
		final int digits = digits_[0];

		// Negative digits round left of the decimal point: divide, round, then multiply back. For
		// example, 1234.5 with -2 goes 12.345, 12, 1200, and -3.789 with 1 goes -37.89, -37, -3.7.
		double factor = MathUtil.powerOfTen(Math.abs(digits));

		double factored;
		if(digits < 0)
		{
			factored = value / factor;
		}
		else
		{
			factored = value * factor;
		}

		// Round toward zero to the next integer
		double rounded;
		if(factored < 0.0)
		{
			rounded = MathUtil.ceilingTolerant(factored);
		}
		else
		{
			rounded = MathUtil.floorTolerant(factored);
		}

		double result;
		// Undoes the scaling step with the opposite operation, so the same factor serves both
		// directions.
		if(digits < 0)
		{
			result = rounded * factor;
		}
		else
		{
			result = rounded / factor;
		}

		return SpreadsheetUtils.numberOrError(result);
	}

	/**
	 * Maximum number of arguments this function accepts.
	 *
	 * @return The maximum of arguments: 2.
	 */
	@Override
	public int getMaxArgs()
	{
		return 2;
	}

	/**
	 * Minimum number of arguments this function accepts.
	 *
	 * @return The minimum number of arguments: 2
	 */
	@Override
	public int getMinArgs()
	{
		return 2;
	}

	/**
	 * Return the name of this function.
	 *
	 * @return The name: ROUNDDOWN
	 */
	@Override
	public String getName()
	{
		return "ROUNDDOWN";
	}
}
