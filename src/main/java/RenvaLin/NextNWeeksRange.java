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
	public FormulaValue getStart() 
	{
		CalendarDate date = new CalendarDate();
		date.addDays(7 - date.getDayOfWeek());
		CalendarDate start = new CalendarDate(date.getYear(), date.getMonth(), date.getDay(), 0, 0, 0);
		
		return new FormulaValue(ValueType.DATETIME, capabilities.getDateConverter().convert(start));
	}

	/**
	 * @return The range end date.
	 */
	@Override
	public FormulaValue getEnd() 
	{
		CalendarDate date = new CalendarDate();
		date.addDays(7 - date.getDayOfWeek() + (count * 7));
		CalendarDate end = new CalendarDate(date.getYear(), date.getMonth(), date.getDay(), 0, 0, 0);
		return new FormulaValue(ValueType.DATETIME, capabilities.getDateConverter().convert(end));
	}
}
