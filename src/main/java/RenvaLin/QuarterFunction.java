/*
 * Implements a SQL QUARTER function that maps a date argument's month to its calendar quarter, and
 * returns null for a null argument.
 */
package RenvaLin;

public class QuarterFunction extends BaseSqlFunction
{	
	/**
	 * Declare the function name, return type, and arg count.
	 */
	public QuarterFunction() 
	{
		super("QUARTER", java.sql.Types.INTEGER, 1, 1);
	}
	
	/**
	 * Performs the evaluation
	 */
	@Override
	public Object evaluate(EvalContext2 ctx, Object[] args) throws Exception  
	{
		super.checkArgs(args);
		
		if (isNull(args[0])) return null;
		
		CalendarDate dt = converter.toDate(args[0], new CalendarDate());
		
		int month = dt.getMonth();
		
		// Months run from 1 to 12; month 8, for example, falls in the third range and returns 3,
		// and a month outside 1 to 12 raises an error.
		if (month > 0 && month <= 3) return 1;
		if (month > 3 && month <= 6) return 2;
		if (month > 6 && month <= 9) return 3;
		if (month > 9 && month <= 12) return 4;
		
		throw ExceptionMessages.newException("Function", ExceptionMessages.formatMessage("Month is not a valid value."));	
	}
}
