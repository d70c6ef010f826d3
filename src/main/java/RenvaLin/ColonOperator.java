package RenvaLin;

class ColonOperator extends BinaryOperatorToken 
{
	/* (non-Javadoc)
	 * @see RenvaLin.BinaryOperatorToken#evaluate(java.lang.Object[], boolean)
	 */
	@Override
	public Object evaluate(Object[] args, boolean is1904)
	{
		// A colon can't be evaluated on its own; it must be part of a range, such as A:A.
		throw new InvalidOperatorException();
	}

	public ColonOperator() {}

	/* (non-Javadoc)
	 * @see RenvaLin.BinaryOperatorToken#getSymbol()
	 */
	@Override
	public String getSymbol()
	{
		return ":";
	}

	/* (non-Javadoc)
	 * @see RenvaLin.BinaryOperatorToken#precedence()
	 */
	@Override
	public int getTypeCode()
	{
		// Type code 9 marks the range operator. Because evaluate always throws, ranges must be
		// resolved before any evaluation.
		return 9;
	}

}
