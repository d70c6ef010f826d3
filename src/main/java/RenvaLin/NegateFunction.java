/*
 * Unary minus: converts the argument to double, returns VALUE_ERROR if that fails, and passes the
 * negated value through numberOrError.
 */
package RenvaLin;

class NegateFunction extends UnaryOperatorToken  {
	@Override
	public Object evaluate(Object[] args, boolean is1904) {
    double[] num = new double[] {0};
    if (!SpreadsheetUtils.convertToDouble(args[0], num, is1904)) 
      return ErrorValues.VALUE_ERROR;
    return SpreadsheetUtils.numberOrError(num[0] * -1);
	}

	@Override
	public String getSymbol() { return "-"; }

	@Override
	public int getTypeCode() { return 6; }
}
