package RenvaLin;

/**
 * NextNWeeksRange Function - NEXT_N_WEEKS
 * 
 * The NEXT_N_WEEKS function returns a range relative to the current date that starts at the beginning 
 * of the next week and spans the next n weeks.
 */
class NextNWeeksRange extends DateRangeFunction 
{
	/**
	 * Class constructor.
	 * @param capabilities The capabilities for this function.
	 */
	public NextNWeeksRange(Capabilities capabilities)
	{
		super(capabilities);
	}
	
	/** The number of weeks the range spans: NEXT_N_WEEKS(n). */
	private int count = 1;

	@Override
	public int getMinArgs()
	{
		return 1;
	}

	@Override
	public int getMaxArgs()
	{
		return 1;
	}

	/** Takes n of NEXT_N_WEEKS(n). */
	@Override
	public void setArguments(Object[] args) throws ProviderException
	{
		// A missing argument becomes NaN and is rejected. Fractions are truncated (2.7 → 2), and 0
		// passes the check.
		double n = new Converter().toDouble(args.length > 0 ? args[0] : null, Double.NaN);
		if (Double.isNaN(n) || n < 0)
		{
			throw ExceptionMessages.newException("Function", "The count value requires a positive number.");
		}
		count = (int) n;
	}

	/** {@inheritDoc} */
	@Override
	public String getName()
	{
		return "NEXT_N_WEEKS";
	}
	
	/**
	 * @return The range start date.
	 */
	@Override
	public TypedValue getStart() 
	{
		CalendarDate date = new CalendarDate();
		// Start is midnight of the day 7 - getDayOfWeek() days ahead, taken from the current date
		// on each call.
		date.addDays(7 - date.getDayOfWeek());
		CalendarDate start = new CalendarDate(date.getYear(), date.getMonth(), date.getDay(), 0, 0, 0);
		
		return new TypedValue(ValueType.DATETIME, capabilities.getDateConverter().toValue(start));
	}

	/**
	 * @return The range end date.
	 */
	@Override
	public TypedValue getEnd() 
	{
		CalendarDate date = new CalendarDate();
		// End is count*7 days after the start day, also at midnight. For example, count 2 ends 14
		// days after the start.
		date.addDays(7 - date.getDayOfWeek() + (count * 7));
		CalendarDate end = new CalendarDate(date.getYear(), date.getMonth(), date.getDay(), 0, 0, 0);
		return new TypedValue(ValueType.DATETIME, capabilities.getDateConverter().toValue(end));
	}
}
