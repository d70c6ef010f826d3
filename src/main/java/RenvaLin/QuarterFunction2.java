package RenvaLin;

/**
 * Implementation of the LDQUARTER function.
 *
 * <p>
 * Moves the date, optionally shifted by a number of quarters,
 * to the last month of its quarter.
 * </p>
 */
public class QuarterFunction2 extends BaseSqlFunction
{

	/**
	 * Constructs the LDQUARTER function.
	 */
	public QuarterFunction2()
	{
		super("LDQUARTER",java.sql.Types.DATE,1,2);
	}

	@Override
	public Object evaluate(EvalContext2 ctx, Object[] args) throws Exception
	{
		checkArgs(args);
		CalendarDate cal = converter.toDate(args[0], CalendarDate.defaultDate());
		// Shift first, then snap: month 5 plus 1 quarter is 8, and (8-1)%3 = 1 adds 1, giving 9.
		if(args.length >= 2)
			cal.addMonths(converter.asInt(args[1],0)*3);
		// Move to the third, sixth, ninth or twelfth month.
		cal.addMonths(2-((cal.getMonth() - 1) % 3));
		return new CalendarDate(cal.getYear(),cal.getMonth(),cal.getDay());
	}

}
