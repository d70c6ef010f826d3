package RenvaLin;

class NegateFunction extends NegationToken  {
	@Override
	public Object evaluate(Object[] args, boolean caseInsensitive) {
    double[] num = new double[] {0};
    if (!FormulaUtil.convertToDouble(args[0], num, caseInsensitive)) 
      return ErrorValues.VALUE;
    return FormulaUtil.numberOrError(num[0] * -1);
	}

	@Override
	public String getName() { return "-"; }

	@Override
	public int getPrecedence() { return 6; }
}
