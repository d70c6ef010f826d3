/*
 * Spreadsheet EDATE: shifts a date by a whole number of months, takes exactly two arguments, and
 * returns VALUE_ERROR when either argument cannot be converted.
 */
package RenvaLin;

import java.util.Date;

class EdateFunction extends ContextFreeFunction {

	@Override
	public String getName() {
		return "EDATE";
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
	public Object evaluate(Object[] args, boolean ignoreErrors) {
		Date[] ds = new Date[]{new Date()};
		int[] ms = new int[]{0};
		if (!SpreadsheetUtils.convertToDate(args[0], ds, ignoreErrors, true)) {
			return ErrorValues.VALUE_ERROR;
		}

		if (!SpreadsheetUtils.convertToInt(args[1], ms, ignoreErrors)) {
			return ErrorValues.VALUE_ERROR;
		}

		// The shared DateUtil.INSTANCE must be loaded with the date before the months are added
		// and the time is read, so these three calls must stay in this order.
		DateUtil.INSTANCE.copyDate(ds[0]);
		DateUtil.INSTANCE.addMonths(ms[0]);
		return DateUtil.INSTANCE.getTime();
	}



}
