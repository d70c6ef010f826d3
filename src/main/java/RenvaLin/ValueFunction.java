package RenvaLin;

import java.util.Date;

/**
 * Implements the VALUE function, converting its argument to a number.
 */
class ValueFunction extends ContextFreeFunction {
	/**
	 * Execute ValueFunction.
	 */
	@Override
	public Object evaluate(Object[] args, boolean isOuterFunction) {
		double[] time = new double[1];
		
		// try the number case first
		if (SpreadsheetUtils.convertToDouble(args[0], 
				time, isOuterFunction))
			return new Double(time[0]);
		
		// check for the date case as normal
		Date[] d = {new Date()};
		if (SpreadsheetUtils.convertToDate(args[0], 
				d, isOuterFunction, true) &&
				SpreadsheetUtils.convertToDouble(d[0], time, isOuterFunction))
			return new Double(time[0]);
	
		// return the error
		return ErrorValues.VALUE_ERROR; 
	}

	/**
	 * Returns 1.
	 */
	@Override
	public int getMaxArgs() {
		return 1;
	}

	/**
	 * Returns 1.
	 */
	@Override
	public int getMinArgs() {
		return 1;
	}

	/**
	 * Returns "VALUE".
	 */
	@Override
	public String getName() {
		return "VALUE";
	}
}
