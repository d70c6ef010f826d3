/*
 * Spreadsheet RANDBETWEEN: takes exactly two arguments, returns a random integer within the
 * inclusive range from the first to the second, and is marked volatile.
 */
package RenvaLin;

class RandBetweenFunction extends ContextFreeFunction {
	@Override
	public Object evaluate(Object[] args, boolean getDisplay) {
		// Single-element arrays act as out parameters that convertToInt fills in.
		int[] low = new int[] { 0 };
		int[] high = new int[] { 0 };

		if (!SpreadsheetUtils.convertToInt(args[0], low, getDisplay)) {
			return ErrorValues.VALUE_ERROR;
		}

		if (!SpreadsheetUtils.convertToInt(args[1], high, getDisplay)) {
			return ErrorValues.VALUE_ERROR;
		}

		// A high bound below the low bound gives the NUM error; equal bounds always return that
		// bound.
		if (high[0] < low[0]) {
			return ErrorValues.NUM_ERROR;
		}
		// nextInt(high - low + 1) yields 0 through high - low, and adding low shifts that range.
		// For example, 3 and 5 give nextInt(3) + 3, which is 3, 4 or 5.
		return new Integer(MathUtil.random.nextInt(high[0] - low[0] + 1) + low[0]);
	}

	@Override
	public int getMaxArgs() {
		return 2;
	}

	@Override
	public int getMinArgs() {
		return 2;
	}

	@Override
	public String getName() {
		return "RANDBETWEEN";
	}

	@Override
	public boolean isVolatile() {
		return true;
	}
}
