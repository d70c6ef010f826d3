/*
 * TO_DAYS counts days from a fixed start date and adds a constant offset. It returns null for a
 * null date and throws for dates before the start.
 */
package RenvaLin;

/**
 * Converts a date to day number.
 *
 * This function assumes that the parameter 'date' starts from October 15, 1582;
 * earlier dates are rejected.
 */
public class ToDaysFunction extends BaseSqlFunction
{

  public ToDaysFunction()
  {
    super("TO_DAYS", java.sql.Types.INTEGER, 1, 1);
  }

  @Override
  public Object evaluate(EvalContext2 ctx, Object[] args) throws Exception
  {
    checkArgs(args);
    CalendarDate date = converter.toDate(args[0], (CalendarDate)null);
    if(date == null)
      return null;
    int diffValue;
    // Checking day numbers first means daysBetween only ever sees dates on or after the start.
    if (date.getDayNumber() >= epochDate.getDayNumber()) {
      diffValue = (int)date.daysBetween(epochDate, 0);
    } else {
      throw ExceptionMessages.newException("Function",
          "The parameter '{0}' shouldn't be earlier than 1582-10-15, since for date earlier than 1582-10-15, the TO_DAYS function is not reliable.",
          new Object[]{date.toString()});
    }
    // The start date itself gives 0 + 578101 = 578101.
    return Integer.valueOf(diffValue + epochOffset);
  }


  private static CalendarDate epochDate = new CalendarDate(1582, 10, 15, 0, 0, 0);
  private static int epochOffset = 578101;
}
