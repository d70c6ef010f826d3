/*
 * Builds a date from year, month and day arguments in the spreadsheet style, with two-digit years
 * read as 1900s years.
 */
package RenvaLin;

import java.util.Calendar;

/**
 * Implements the DATE scripting function.
 */
class DateFunction extends ContextFreeFunction
{
	@Override
	public String getName()
	{
		return "DATE";
	}

	@Override
	public int getMaxArgs()
	{
		return 3;
	}

	@Override
	public int getMinArgs()
	{
		return 3;
	}

	@Override
	public Object evaluate(Object[] params, boolean dmp)
	{
		double[] year = new double[]{0.0};
		double[] month = new double[]{0.0};
		double[] day = new double[]{0.0};
		// Any argument that cannot become a number gives a value error rather than a date.
		if (!SpreadsheetUtils.convertToDouble(params[0], year, dmp) ||
				!SpreadsheetUtils.convertToDouble(params[1], month, dmp) ||
				!SpreadsheetUtils.convertToDouble(params[2], day, dmp))
			return ErrorValues.VALUE_ERROR;
		if (year[0] < 0.0 || year[0] > 9999.0)
			return ErrorValues.NUM_ERROR;
		// Years 0 to 99 are shifted into the 1900s, so 5 becomes 1905, while 100 to 9999 are kept
		// as given.
		if (year[0] >= 0.0 && year[0] <= 99.0)
			year[0] += 1900.0;
		Calendar cal = Calendar.getInstance();
		// Clearing first leaves the time fields at zero, so the result is midnight of the built
		// day.
		cal.clear();
		// Months are 1-based here but 0-based in Calendar; fractions are cut off by the casts, and
		// the default lenient Calendar rolls a month of 13 into the next year.
		cal.set((int) year[0], (int) month[0] - 1, (int) day[0]);
		return cal.getTime();
	}
}
